/*
 * Declares the single check that returns an integer code status.
 */
package com.elvelia.tv.manager;

import java.io.Serializable;

public interface CodeChecker extends Serializable
{
  int checkCode();
}
