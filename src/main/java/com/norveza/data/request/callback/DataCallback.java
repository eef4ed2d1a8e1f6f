package com.norveza.data.request.callback;

public interface DataCallback {
}
