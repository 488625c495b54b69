package kr.evmeza.santa.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the public SDK interface.
 */
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface MotivInterface {
}
