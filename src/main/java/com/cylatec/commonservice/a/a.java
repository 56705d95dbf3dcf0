package com.cylatec.commonservice.a;

/**
 * The user asks to change the picture being cropped.
 */
public class a {
}
