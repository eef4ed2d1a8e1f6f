package com.norveza.activity.home;

public class BookCityStateBase {
}
