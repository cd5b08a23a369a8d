/*
 * Retrofit description of the backend endpoints, turned into a working client by
 * Rush2.getServerAPI. Each method maps to one path. Calls that need the user carry the token as a
 * header, and their parameters are a HashMap that Gson serializes into the body. Each call returns
 * an RxJava Observable of the Response envelope, so callers check status before reading content.
 * The calls fall into groups: sign-in and account, exchange, ads and rankings, game tables, nearby
 * packs and room packs.
 */
package com.meltetec.rush2.api;

import com.meltetec.rush2.model.Ad;
import com.meltetec.rush2.model.AsyncPackTopTend;
import com.meltetec.rush2.model.ExchangeOption;
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.GamePlayer;
import com.meltetec.rush2.model.GameScenes;
import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.model.History;
import com.meltetec.rush2.model.LocationRedPack;
import com.meltetec.rush2.model.OpenPackHelperModel;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.model.SmsCode;
import com.meltetec.rush2.model.SpeedPack;
import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.model.UniversityPack;
import com.meltetec.rush2.model.User;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend's calls. The user's token travels in the "token" header; parameters go as a JSON
 * body. Every answer is a Response: status 0 with its content, or another status with msg.
 */
public interface ServerAPI {

    /**
     * Gson fills these fields by name from the answer's JSON, and T is the type that content is
     * parsed into.
     */
    class Response<T> {
        public int status;
        public String msg;
        public T content;
    }

    /**
     * The code, login, social-check and register calls take no token header, only a body of string
     * parameters.
     */
    @POST("sms/code")
    Observable<Response<SmsCode>> getCode(@Body HashMap<String, String> params);

    @POST("user/login")
    Observable<Response<User>> userLogin(@Body HashMap<String, String> params);

    @POST("user/social/check")
    Observable<Response<User>> socialCheck(@Body HashMap<String, String> params);

    @POST("user/register")
    Observable<Response<User>> register(@Body HashMap<String, String> params);

    /**
     * Sends only the token, with no body, and the answer carries a User.
     */
    @POST("user/refresh")
    Observable<Response<User>> refreshUser(@Header("token") String token);

    @POST("user/name")
    Observable<Response<User>> changeName(@Header("token") String token, @Body HashMap<String, String> params);

    @Multipart
    @POST("user/head")
    Observable<Response<User>> uploadHead(@Header("token") String token, @Part MultipartBody.Part file);

    @POST("user/histories")
    Observable<Response<List<History>>> histories(@Header("token") String token);

    @POST("exchange/options")
    Observable<Response<ExchangeOption>> exchangeOptionList(@Header("token") String token);

    /**
     * Like changeName and unveilPack, this answers with a User rather than with a plain
     * confirmation.
     */
    @POST("exchange")
    Observable<Response<User>> exchange(@Header("token") String token, @Body HashMap<String, Integer> params);

    /**
     * The ads call and the three ranking calls are GETs with neither a token header nor a body.
     */
    @GET("ads")
    Observable<Response<List<Ad>>> ads();

    @GET("tops/users")
    Observable<Response<List<Tops>>> topUsers();

    @GET("tops/models")
    Observable<Response<List<Tops>>> topModels();

    @GET("tops/operators")
    Observable<Response<List<Tops>>> topOperators();

    /**
     * Its body values are Doubles, while the other game calls send Integer or mixed Object values.
     */
    @POST("game/scenes")
    Observable<Response<GameScenes>> gameScene(@Header("token") String token, @Body HashMap<String, Double> params);

    @POST("game/tables")
    Observable<Response<GameTables>> gameTables(@Header("token") String token, @Body HashMap<String, Integer> params);

    /**
     * create and join use HashMap<String, Object>, so values of different types can share one
     * body.
     */
    @POST("game/create")
    Observable<Response<GameInfo>> createGame(@Header("token") String token, @Body HashMap<String, Object> params);

    @POST("game/join")
    Observable<Response<GameInfo>> joinGame(@Header("token") String token, @Body HashMap<String, Object> params);

    @POST("game/players")
    Observable<Response<List<GamePlayer>>> freshPlayers(@Header("token") String token, @Body HashMap<String, Integer> params);

    @POST("game/out")
    Observable<Response<GameInfo>> outGame(@Header("token") String token, @Body HashMap<String, Integer> params);

    @POST("game/start")
    Observable<Response<GameInfo>> gameStart(@Header("token") String token, @Body HashMap<String, Integer> params);

    @POST("game/pickup")
    Observable<Response<GameInfo>> gamePickup(@Header("token") String token, @Body HashMap<String, Integer> params);

    @POST("pack/nearby")
    Observable<Response<List<LocationRedPack>>> scanNearbyPack(@Header("token") String token, @Body HashMap<String, String> params);

    @POST("pack/unveil")
    Observable<Response<User>> unveilPack(@Header("token") String token, @Body HashMap<String, String> params);

    /**
     * Both overloads post to room/scan: this one sends no body, and the next sends a map of
     * parameters. Retrofit uses whichever Java method is called.
     */
    @POST("room/scan")
    Observable<Response<List<Room>>> scanRoom(@Header("token") String token);

    @POST("room/scan")
    Observable<Response<List<Room>>> scanRoom(@Header("token") String token, @Body HashMap<String, Object> params);

    @POST("room/speed_packs")
    Observable<Response<List<SpeedPack>>> scanSpeedPack(@Header("token") String token, @Body HashMap<String, Object> params);

    @POST("room/university_packs")
    Observable<Response<List<UniversityPack>>> scanUniversityPack(@Header("token") String token, @Body HashMap<String, String> params);

    @POST("room/pack/tops")
    Observable<Response<AsyncPackTopTend>> packTopTend(@Header("token") String token, @Body HashMap<String, Object> params);

    /**
     * pre_open and open post to different paths but both answer with OpenPackHelperModel.
     */
    @POST("room/pack/pre_open")
    Observable<Response<OpenPackHelperModel>> preOpenRoomPack(@Header("token") String token, @Body HashMap<String, Object> params);

    @POST("room/pack/open")
    Observable<Response<OpenPackHelperModel>> realOpenRoomPack(@Header("token") String token, @Body HashMap<String, Object> params);
}
