/*
 * Declares SysData, a class with no fields or methods.
 */
package com.BelneTec;

public class SysData
{
};
