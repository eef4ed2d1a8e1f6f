package com.norveza.controller;

public class ControllerFactory {
}
