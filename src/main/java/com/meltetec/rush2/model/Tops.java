package com.meltetec.rush2.model;

public class Tops {
    public int v;
    public String op;
    public String model;
    public String icon_url;
    public String name;

    public String getCommonName(){
        return name != null ? name : ( model != null ? model : (op != null ? op:""));
    }


}
