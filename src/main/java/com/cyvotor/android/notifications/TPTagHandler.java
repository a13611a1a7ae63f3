/*
 * Adds list formatting to Android's Html conversion by appending bullet or numbered prefixes to
 * the output text, keeping list state across the successive handleTag calls for each tag.
 */
package com.cyvotor.android.notifications;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class TPTagHandler implements Html.TagHandler {
    /**
     * Toggles on each li call, so the prefix is written on the first call of a pair and skipped on
     * the second; the opening flag is never read.
     */
    boolean liFirst=true;
    boolean ulFirst=true;
    String parent=null;
    int index=1;
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {


        if(tag.equals("ul")){
            parent="ul";
            if(ulFirst){
                ulFirst=false;
            }else{
                ulFirst=true;
                output.append("\n\n");
            }
        }else if(tag.equals("ol")){
            parent="ol";
            output.append("\n\n");
        }
        if(tag.equals("li")){
            if("ul".equals(parent)){
                if(liFirst){
                    output.append("\n• ");
                    liFirst=false;
                }else{
                    liFirst=true;
                }

            }else{
                if(liFirst){
                    // Two ol items in a row give "\n\t1. " and then "\n\t2. ".
                    output.append("\n\t"+index+". ");
                    liFirst=false;
                    index++;
                }else{
                    liFirst=true;


                }

            }
        }

    }
}
