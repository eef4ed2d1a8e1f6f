package com.norveza.service.nav;

public class NavConstants {
}
