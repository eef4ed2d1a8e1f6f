package com.norveza.writer;

/** The base of the writer's server models (book list, history, recycle bin). */
public abstract class BaseWriterModel {
}
