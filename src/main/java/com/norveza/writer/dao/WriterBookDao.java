package com.norveza.writer.dao;

public class WriterBookDao {
}
