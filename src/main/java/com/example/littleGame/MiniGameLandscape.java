/*
 * BaseActivity under its own class name, adding no behaviour.
 */
package com.example.littleGame;

public class MiniGameLandscape extends BaseActivity {
}
