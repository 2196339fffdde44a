/*
 * Pairs one inter-process command with an optional callback to run after it executes. The command
 * can be replaced through setOneCmd, while the callback is fixed at construction.
 * convertByInterProcessCmdFtResults builds these for a whole list, giving every wrapper the same
 * callback.
 */
package com.fm.spproc.core;

import com.fm.core.InterProcessCmdFtResults;
import com.fm.libcore4all.core.RunnableAsSafeFtParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A queued command with the action run after it has been executed (may be null).
 */
public class InterProcessCmdFtResultsFtEndAction {
    /**
     * Not final, unlike afterEndAction, so setOneCmd can replace it.
     */
    private InterProcessCmdFtResults oneCmd;
    private final RunnableAsSafeFtParam<InterProcessCmdFtResults> afterEndAction;

    public InterProcessCmdFtResultsFtEndAction(InterProcessCmdFtResults oneCmd,
                                               RunnableAsSafeFtParam<InterProcessCmdFtResults> afterEndAction) {
        this.oneCmd = oneCmd;
        this.afterEndAction = afterEndAction;
    }

    /**
     * Exactly one wrapper per command, in order, all sharing the same action (CmdByServerHandler
     * counts its latch down once per command). A null list gives an empty list.
     */
    public static List<InterProcessCmdFtResultsFtEndAction> convertByInterProcessCmdFtResults(
            List<InterProcessCmdFtResults> commands,
            RunnableAsSafeFtParam<InterProcessCmdFtResults> afterEndActionOrNull) {
        List<InterProcessCmdFtResultsFtEndAction> result = new ArrayList<>();
        if (commands != null) {
            for (InterProcessCmdFtResults oneCmd : commands) {
                // Null elements in commands are wrapped as they are, and the same callback
                // instance goes into every wrapper.
                result.add(new InterProcessCmdFtResultsFtEndAction(oneCmd, afterEndActionOrNull));
            }
        }
        return result;
    }

    public InterProcessCmdFtResults getOneCmd() {
        return oneCmd;
    }

    public void setOneCmd(InterProcessCmdFtResults oneCmd) {
        this.oneCmd = oneCmd;
    }

    public RunnableAsSafeFtParam<InterProcessCmdFtResults> getAfterEndAction() {
        return afterEndAction;
    }
}
