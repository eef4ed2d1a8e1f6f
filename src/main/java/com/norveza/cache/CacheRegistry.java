package com.norveza.cache;

public class CacheRegistry {
}
