package com.norveza.download.batch;

public class BatchDownloadApi {
}
