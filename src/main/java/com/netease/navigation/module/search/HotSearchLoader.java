package com.netease.navigation.module.search;

import android.content.Context;
import android.support.v4.content.a_2;

import java.util.ArrayList;

public class HotSearchLoader extends a_2<ArrayList> {
    private Context context;
    private int loaderId;


    @Override
    public ArrayList d() {
        return loadHotWords();
    }

    public HotSearchLoader(Context context, int loaderID) {
        super(context);
        this.context = context;
        this.loaderId = loaderID;
    }


    public ArrayList loadHotWords() {
        ArrayList data = null;
        switch (loaderId){
            case 10:
                data = SearchRepository.fetchHotWords(context);
                break;
            default:break;
        }
        return data;
    }

    @Override
    protected void h() {
        b();
    }

    @Override
    protected void i() {
        super.i();
        h();
    }
}
