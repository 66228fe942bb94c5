/*
 * Packages one soft-keyboard update for the player: when run, it clears input or sends the new
 * text, then reports the keyboard closed if action is 1.
 */
package com.unity3d.player;

final class SoftInputTask extends UnityPlayer.d
{
    final boolean clear;
    final String inputString;
    final int action;
    final UnityPlayer unityPlayer;

    SoftInputTask(UnityPlayer unityPlayer, boolean clear, String inputString, int action)
    {
        unityPlayer.super((byte) 0);
        this.unityPlayer = unityPlayer;
        this.clear = clear;
        this.inputString = inputString;
        this.action = action;
    }

    @Override
    public final void a()
    {
        if (clear)
        {
            UnityPlayer.access$56700(unityPlayer);
        } else if (inputString != null)
        {
            unityPlayer.nativeSetInputString(inputString);
        }
        // Checked independently, so a clear or text update can also close the keyboard.
        if (action == 1)
        {
            unityPlayer.nativeSoftInputClosed();
        }
    }
}
