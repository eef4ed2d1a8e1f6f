package com.norveza.model.bean;

public class UserBean {
}
