package com.elvelia.tv.manager;

import java.io.Serializable;

public interface CodeChecker extends Serializable
{
  public abstract int checkCode();
}
