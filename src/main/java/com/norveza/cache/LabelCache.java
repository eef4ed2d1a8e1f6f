package com.norveza.cache;

public class LabelCache {
}
