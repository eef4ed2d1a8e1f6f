package com.norveza.activity;

public class ActionBarActivity {
}
