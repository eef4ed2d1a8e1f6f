package com.norveza.y4.model.domain;

public class ComicPage {
}
