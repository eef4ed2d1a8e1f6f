package com.norveza.model.download;

public class DownloadQuery {
}
