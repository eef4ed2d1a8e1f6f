package com.norveza.y4.download.manager;

public class ReadDownloadManager {
}
