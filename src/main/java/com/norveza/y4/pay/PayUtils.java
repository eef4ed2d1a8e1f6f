package com.norveza.y4.pay;

public class PayUtils {
}
