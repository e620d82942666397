/*
 * BaseActivity under its own class name; tests expect portrait orientation.
 */
package com.example.littleGame;

public class MiniGamePortrait extends BaseActivity {
}
