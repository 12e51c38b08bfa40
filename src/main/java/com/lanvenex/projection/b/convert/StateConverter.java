/*
 * Maps an int play state to a name: 3 is play, 2 is pause, 1 is stop, and 0, 4, 5 and any other
 * value are idle.
 */
package com.lanvenex.projection.b.convert;

public class StateConverter {
    public static String toStateName(int state){
        switch (state){
            case 3:
                return "play";
            case 2:
                return "pause";
            case 4:
            case 5:
            case 0:
                return  "idle";
            case 1:
                return "stop";

        }
        return "idle";
    }
}
