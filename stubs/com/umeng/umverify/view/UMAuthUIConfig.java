// Stand-in for the Umeng one-click login SDK's page layout config: holds four vertical offsets.
package com.umeng.umverify.view;

/**
 * Built only through the chained Builder, whose create() copies the offsets it was given; any
 * offset never set reads back as zero.
 */
public class UMAuthUIConfig {
    private final int sloganOffsetY;
    private final int numFieldOffsetY;
    private final int privacyOffsetY;
    private final int logBtnOffsetY;

    private UMAuthUIConfig(Builder b) {
        sloganOffsetY = b.sloganOffsetY;
        numFieldOffsetY = b.numFieldOffsetY;
        privacyOffsetY = b.privacyOffsetY;
        logBtnOffsetY = b.logBtnOffsetY;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public static class Builder {
        private int sloganOffsetY;
        private int numFieldOffsetY;
        private int privacyOffsetY;
        private int logBtnOffsetY;

        public Builder setSloganOffsetY(int y) {
            sloganOffsetY = y;
            return this;
        }

        public Builder setNumFieldOffsetY(int y) {
            numFieldOffsetY = y;
            return this;
        }

        public Builder setPrivacyOffsetY(int y) {
            privacyOffsetY = y;
            return this;
        }

        public Builder setLogBtnOffsetY(int y) {
            logBtnOffsetY = y;
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(this);
        }
    }
}
