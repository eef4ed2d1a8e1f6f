package com.norveza.activity;

public class BookCatalogActivity {
}
