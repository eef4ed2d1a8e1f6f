package com.norveza.app;

public class BaseState {
}
