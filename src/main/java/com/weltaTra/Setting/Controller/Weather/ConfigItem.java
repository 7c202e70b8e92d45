package com.weltaTra.Setting.Controller.Weather;

public class ConfigItem
{

       String name;
       String value;
       /**
        * Only name and value are sent; the description, label and changed flag are transient.
        */
       transient String discription;
       transient String label;
       transient boolean changed=false;

}
