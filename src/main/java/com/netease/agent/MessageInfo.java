/*
 * Holds one message record as a mutable bean of a date, a name and a value, each read and written
 * through a plain getter and setter with no checks.
 */
package com.netease.agent;

import java.util.Date;

public class MessageInfo
{
    public MessageInfo()
    {
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    private Date date;
    private String name;
    private String value;
}
