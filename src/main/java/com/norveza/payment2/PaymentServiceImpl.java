package com.norveza.payment2;

public class PaymentServiceImpl {
}
