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

    public void setDate(Date date1)
    {
        date = date1;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        value = s;
    }

    private Date date;
    private String name;
    private String value;
}
