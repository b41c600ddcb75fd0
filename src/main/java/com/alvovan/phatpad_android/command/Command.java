package com.alvovan.phatpad_android.command;

/**
 * Defines a command encapsulating a set of actions that implements {@link #execute()} and {@link #undo()} respectively.
 */
public interface Command {

    /**
     * Undo this command
     */
    void undo();

    /**
     * Execute this command
     */
    void execute();


    /**
     * Set index this command is operating on
     * @param i New index
     */
    void setIndex(int i);
}
