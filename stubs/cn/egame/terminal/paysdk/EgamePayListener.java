/*
 * Stand-in for the China Telecom egame pay SDK's listener, which cannot be had here.
 */
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
    void paySuccess(String alias);

    void payCancel(String alias);

    void payFailed(String alias, int reason);
}
