package com.norveza.database.util;

public class BookPayChecker {
}
