/*
 * Names four envelope states, and declaration order fixes each constant's ordinal().
 */
package com.welvidor.natives.ivp.chatroom.entity;

public enum EnvelopeState {
    DEFAULT, SELECTING, FAIL, SUCCESS
}
