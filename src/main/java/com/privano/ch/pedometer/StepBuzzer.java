package com.privano.ch.pedometer;

/**
 * Step feedback for StepService. StepService only declares a field of this type and never
 * creates or calls it, so the class has no members.
 */
public class StepBuzzer {
}
