package com.norveza.account.third;

public class ThirdPartyAccount {
}
