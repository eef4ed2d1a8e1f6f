package com.norveza.y4.comics;

public class ComicsDownloadManager {
}
