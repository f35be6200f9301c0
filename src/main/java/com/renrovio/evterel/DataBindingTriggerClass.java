package com.renrovio.evterel;

/**
 * Don't use this class directly.
 * This class exists just to trigger data binding compiler.
 */
public class DataBindingTriggerClass {

}
