package com.norveza.y4.listener;

public interface ReadCatalogListener {
}
