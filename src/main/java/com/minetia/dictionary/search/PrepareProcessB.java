/*
 * Inherits search unchanged, so it stores its arguments and posts no message.
 */
package com.minetia.dictionary.search;

public class PrepareProcessB extends PrepareProcess {
}
