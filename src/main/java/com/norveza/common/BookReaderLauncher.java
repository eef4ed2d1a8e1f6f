package com.norveza.common;

public class BookReaderLauncher {
}
