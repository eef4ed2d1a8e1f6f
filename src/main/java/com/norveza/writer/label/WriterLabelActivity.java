package com.norveza.writer.label;

public class WriterLabelActivity {
}
