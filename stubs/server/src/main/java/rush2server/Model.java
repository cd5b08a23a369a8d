// Data and state of the stand-in for the Rush2 app's backend server.
// Fields named like data.json keys are read from it by Gson; transient ones are live state.
package rush2server;

import java.util.*;

class Model {

    // The whole of data.json.
    static class Data {
        Rules rules = new Rules();
        List<Account> accounts = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<RoomPack> room_packs = new ArrayList<>();
        List<Scene> scenes = new ArrayList<>();
        List<Game> tables = new ArrayList<>();
        List<LocPack> location_packs = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        Exchange exchange = new Exchange();
        Map<String, String> images = new HashMap<>();
    }

    static class Rules {
        int signup_points;
        double nearby_radius_m = 5000;
        double unveil_radius_m = 500;
    }

    // An account that exists from the start, with a code that is always accepted.
    static class Account {
        String mobile, code, name;
        int points;
    }

    static class Room {
        int id;
        String name;
        double lat, lon;
    }

    // A speed or university pack of a room.
    static class RoomPack {
        int id, room_id, v, max_player;
        double start_min, end_min;
        String kind, title;
        transient long start, end;
        transient boolean settled;
        transient Map<Integer, Rec> records = new HashMap<>();
    }

    // One user's best open of a room pack.
    static class Rec {
        User user;
        long delay;
        String model, op, net;
    }

    static class Scene {
        int sid;
        String name, icon;
    }

    // A game table: system ones come from data.json, private ones (sid 0) from createGame.
    static class Game {
        int gid, sid, value, max_player;
        String name, password = "";
        transient User owner;
        transient String status = "new";
        transient long created;
        transient Map<Integer, Seat> seats = new LinkedHashMap<>();
    }

    static class Seat {
        User user;
        String op, net, model;
        int share;
        boolean picked;
    }

    // A red pack placed on the map.
    static class LocPack {
        int id, v, limit;
        String title;
        double lat, lon, end_min;
        transient long end;
        transient Set<Integer> openers = new HashSet<>();
    }

    static class Ad {
        int id;
        String img, title, text;
    }

    static class Exchange {
        String tip;
        List<Option> list = new ArrayList<>();
    }

    static class Option {
        int id, cost;
        String v;
    }

    static class User {
        int id, points;
        String mobile, name, icon, url, token, social, standingCode;
        String model, op, net; // last device seen in game and pack calls
        List<Hist> hist = new ArrayList<>();
    }

    static class Hist {
        long time;
        String type;
        int value;

        Hist(long time, String type, int value) {
            this.time = time;
            this.type = type;
            this.value = value;
        }
    }
}
