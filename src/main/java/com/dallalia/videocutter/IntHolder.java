package com.dallalia.videocutter;

/**
 * Mutable holder for nine independent ints, each with a plain getter and setter, all starting at
 * zero. Nothing is synchronized, so sharing one instance across threads needs outside locking.
 */
public final class IntHolder 
{
  private int value1;
  private int value2;
  private int value3;
  private int value4;
  private int value5;
  private int value6;
  private int value7;
  private int value8;
  private int value9;
  public int getValue1() 
  {
    return this.value1;
  }
  
  public void setValue1(int value) 
  {
    this.value1 = value;
  }
  
  public int getValue2() 
  {
    return this.value2;
  }
  
  public void setValue2(int value) 
  {
    this.value2 = value;
  }

  public int getValue3() 
  {
    return this.value3;
  }
  
  public void setValue3(int value) 
  {
    this.value3 = value;
  }

  public int getValue4() 
  {
    return this.value4;
  }
  
  public void setValue4(int value) 
  {
    this.value4 = value;
  }
  
  public int getValue5() 
  {
    return this.value5;
  }
  
  public void setValue5(int value) 
  {
    this.value5 = value;
  }
  
  public int getValue6() 
  {
    return this.value6;
  }
  
  public void setValue6(int value) 
  {
    this.value6 = value;
  }
  
  public int getValue7() 
  {
    return this.value7;
  }
  
  public void setValue7(int value) 
  {
    this.value7 = value;
  }
  
  public int getValue8() 
  {
    return this.value8;
  }
  
  public void setValue8(int value) 
  {
    this.value8 = value;
  }
  
  public int getValue9() 
  {
    return this.value9;
  }
  
  public void setValue9(int value) 
  {
    this.value9 = value;
  }

}
