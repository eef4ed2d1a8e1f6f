package com.norveza.bean;

public class BalanceInfo {
}
