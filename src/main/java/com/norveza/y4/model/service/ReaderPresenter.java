package com.norveza.y4.model.service;

public interface ReaderPresenter {
}
