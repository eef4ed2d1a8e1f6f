package com.norveza.y4;

public class Y4CatalogConverter {
}
