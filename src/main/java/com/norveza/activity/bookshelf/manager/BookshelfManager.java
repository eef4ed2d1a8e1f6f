package com.norveza.activity.bookshelf.manager;

public class BookshelfManager {
}
