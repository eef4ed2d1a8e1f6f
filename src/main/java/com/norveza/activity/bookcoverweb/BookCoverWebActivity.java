package com.norveza.activity.bookcoverweb;

public class BookCoverWebActivity {
}
