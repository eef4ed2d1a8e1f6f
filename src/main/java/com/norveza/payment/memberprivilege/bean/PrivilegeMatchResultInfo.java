package com.norveza.payment.memberprivilege.bean;

public class PrivilegeMatchResultInfo {
}
