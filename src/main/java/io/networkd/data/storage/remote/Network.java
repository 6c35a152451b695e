/*
 * Wraps one Retrofit-generated NetworkdAPI client and turns each backend operation into an
 * asynchronous call whose outcome is routed to an interactor callback. Each method builds a Call
 * from the shared service field created in the constructor, often prefixing the auth token with
 * "Token ", then enqueues it. Its onResponse inspects the parsed body: a null body becomes an
 * error string, a true success flag hands the data to a domain-specific callback method, and
 * otherwise the server's error list, or its first message, is passed on. onFailure forwards the
 * transport error's message. A few methods read bare lists or raw JsonObject bodies instead of the
 * success/data/errors envelope, and several pass caller values such as a list position or a
 * message id back through the callback unchanged.
 */
package io.networkd.data.storage.remote;

import android.location.Location;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.networkd.data.storage.remote.Models.BasicDataResponse;
import io.networkd.data.storage.remote.Models.BasicResponse;
import io.networkd.data.storage.remote.Models.ConversationURL;
import io.networkd.data.storage.remote.Models.PersonBasicInfoItem;
import io.networkd.data.storage.remote.Models.PersonItem;
import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.data.storage.remote.models.Profile;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.data.storage.remote.models.SuggestItem;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.BlockUserInteractor;
import io.networkd.domain.interactors.BlockUserListInteractor;
import io.networkd.domain.interactors.BluetoothServiceInteractor;
import io.networkd.domain.interactors.CommentsInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.interactors.DegreeInteractor;
import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.interactors.IndustryInteractor;
import io.networkd.domain.interactors.InterestsInteractor;
import io.networkd.domain.interactors.LikesListInteractor;
import io.networkd.domain.interactors.LocationInteractor;
import io.networkd.domain.interactors.MessageListInteractor;
import io.networkd.domain.interactors.NewsBehaviorInteractor;
import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.domain.interactors.SignInInteractor;
import io.networkd.domain.interactors.SkillsInteractor;
import io.networkd.domain.interactors.UploadAvatarInteractor;
import io.networkd.domain.interactors.UserProfileInteractor;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.News;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.PersonBasicInfo;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.User;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The only state is the Retrofit service, and each method returns as soon as its call is enqueued,
 * reporting its result solely through the callback it was given.
 */
public class Network {

    /**
     * Candidate base URLs. None is read inside this class, since each instance talks only to the
     * baseUrl passed to its constructor. Each one ends in a slash, which Retrofit's baseUrl
     * requires so that relative endpoint paths resolve under the last path segment instead of
     * replacing it.
     */
    public static String BASE_URL_NETWORKD = "https://backend.example/api/v1/";
    public static String BASE_URL_CLEARBIT_COMPANIES = "https://autocomplete.clearbit.com/v1/companies/";
    public static String BASE_URL_CLEARBIT_PEOPLE = "https://person.clearbit.com/v2/combined/";
    public static String BASE_URL_GRAVATAR = "https://www.gravatar.com/";
    public static String BASE_URL_GOOGLE_PLACES = "https://maps.googleapis.com/maps/api/place/autocomplete/";

    /**
     * Generated implementation of NetworkdAPI. The constructor always assigns it, so every request
     * method below uses it without a null check.
     */
    private NetworkdAPI service = null;

    /**
     * Builds the client stack for one host: OkHttp with connect and read timeouts, Retrofit on top
     * of it with the Gson converter below, and the NetworkdAPI proxy generated from that Retrofit
     * instance.
     */
    Network(String baseUrl) {
        // Both timeouts are 60 seconds instead of OkHttp's 10-second default. A slow server
        // therefore has up to a minute to accept the connection and up to a minute between reads
        // before the call ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // baseUrl throws IllegalArgumentException for a malformed URL or one without a trailing
        // slash, so a bad constructor argument fails here rather than at request time.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(getDefaultFactory())
                .client(client)
                .build();

        // create reads the annotations on NetworkdAPI's methods to build each request. Paths, HTTP
        // verbs and header names are defined there, not in this class.
        service = retrofit.create(NetworkdAPI.class);
    }

    /**
     * Gson is configured once per Network. LOWER_CASE_WITH_UNDERSCORES maps a Java field such as
     * conversationUrl to the JSON key conversation_url in both directions, and Date fields are
     * parsed with a day/month/year, 24-hour-clock pattern. A date string in any other form makes
     * conversion throw, which Retrofit reports through onFailure rather than onResponse.
     */
    private static GsonConverterFactory getDefaultFactory() {
        Gson gson = new GsonBuilder()
                .setDateFormat("dd/MM/yyyy HH:mm:ss")
                .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Requests a password reset without an auth token. The server's message is passed to
     * onSuccess, or an empty string when it sends none. On rejection only the first error's text
     * is shown, and transport failures become a connectivity hint when the exception text looks
     * like a host lookup, routing or timeout problem.
     */
    void resetPassword(String email, final BaseInteractor.Callback<String> callback) {
        Call<BasicResponse> call = service.resetPassword(email);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Retrofit returns a null body for non-2xx status codes as well as for an empty
                // 2xx reply, so this branch also covers HTTP-level errors. The server's error
                // payload in that case is not read.
                BasicResponse resp = response.body();
                if (resp == null) {
                    callback.onError("Unknown Error");
                } else if (resp.success) {
                    // response.body() returns the same parsed object already held in resp.
                    String message = response.body().message;
                    if (message != null) {
                        callback.onSuccess(message);
                    } else {
                        // Substituting an empty string keeps onSuccess from receiving null when
                        // the server omits message.
                        callback.onSuccess("");
                    }
                } else {
                    ArrayList<Models.Error> errors = response.body().errors;
                    // Only the first entry is reported. With an empty list the generic text is
                    // used instead.
                    if (errors.size() > 0) {
                        callback.onError(errors.get(0).getMessage());
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // Classifies the failure by substrings of its message. "Unable to resolve host",
                // "Network is unreachable" or "timeout" all produce the same connectivity message.
                if (t.getMessage().contains("Unable to resolve host")
                        || t.getMessage().contains("Network is unreachable")
                        || t.getMessage().contains("timeout")) {
                    callback.onError("Please check your internet connection.");
                } else {
                    // Any other failure reaches the callback as its raw message behind a fixed
                    // two-letter prefix.
                    callback.onError("AA" + t.getMessage());
                }
            }
        });
    }

    /**
     * Posts the login JSON without a token and, on success, hands the returned User to the
     * callback. A success reply whose data is null is treated as an error, so onSuccess never
     * receives null from this method.
     */
    void signIn(JsonObject login, final SignInInteractor.Callback<User> callback) {
        Call<BasicDataResponse<User>> call = service.signIn(login);
        call.enqueue(new Callback<BasicDataResponse<User>>() {
            public void onResponse(Call<BasicDataResponse<User>> call,
                                   Response<BasicDataResponse<User>> serverResponse) {
                BasicDataResponse<User> response = serverResponse.body();
                // A null body here means a non-2xx status or an empty reply.
                if(response == null) {
                    callback.onError("Unknown error when tried to signin.");
                } else if (response.success) {
                    if(response.data == null) {
                        callback.onError("Unknown error when tried to signin.");
                    } else {
                        callback.onSuccess(response.data);
                    }
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        // Unlike resetPassword, the whole error list is passed, so the interactor
                        // receives every server error.
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<User>> call, Throwable t) {
                // Transport failures and body conversion failures both arrive here, and only the
                // exception message is forwarded.
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Follows the same flow as signIn for account creation, except that a success reply is
     * forwarded even when its data is null, so onSuccess may receive null here.
     */
    void createAccount(JsonObject createAccount, final CreateAccountInteractor.Callback<User> callback) {
        Call<BasicDataResponse<User>> call = service.createAccount(createAccount);
        call.enqueue(new Callback<BasicDataResponse<User>>() {
            public void onResponse(Call<BasicDataResponse<User>> call,
                                   Response<BasicDataResponse<User>> serverResponse) {
                BasicDataResponse<User> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onSuccess(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<User>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Sends the edited user JSON with a "Token " authorization value and returns the server's
     * updated User. Errors are reduced by count: exactly one error is reported as its message
     * string, two or more as the full list, and none as a generic string.
     */
    void updateUser(JsonObject jsonUser,
                                String authorizationToken,
                                final BaseInteractor.Callback<User> callback) {
        final Call<BasicDataResponse<User>> call =
                service.updateUser("Token " + authorizationToken, jsonUser);
        call.enqueue(new Callback<BasicDataResponse<User>>() {
            public void onResponse(Call<BasicDataResponse<User>> call,
                                   Response<BasicDataResponse<User>> serverResponse) {
                BasicDataResponse<User> response = serverResponse.body();
                if(response != null) {
                    if (response.success) {
                        callback.onSuccess(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            // One error goes out as plain text. With two or more, the list
                            // overload is used so none is dropped.
                            if(errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    // A null body here (non-2xx or empty) reports a fixed string rather than
                    // "Unknown Error".
                    callback.onError("Updated filed");
                }
            }

            public void onFailure(Call<BasicDataResponse<User>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Uploads an image file as the new avatar and reports the path of the avatar on the User the
     * server returns.
     */
    void uploadAvatar(String authorizationToken, File file,
                                  final UploadAvatarInteractor.Callback<User> callback) {
        final RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        final Call<BasicDataResponse<User>> request =
                service.uploadAvatar("Token " + authorizationToken, fileBody);
        request.enqueue(new Callback<BasicDataResponse<User>>() {
            public void onResponse(Call<BasicDataResponse<User>> call,
                                   Response<BasicDataResponse<User>> serverResponse) {
                BasicDataResponse<User> response = serverResponse.body();
                // Success is judged by the presence of data, not by the success flag.
                // getAvatar().getPath() is dereferenced, so this path relies on the returned User
                // carrying an avatar object.
                if (response != null && response.data != null) {
                    callback.onUploadImage(response.data.getAvatar().getPath());
                } else if (response != null && !response.errors.isEmpty()) {
                    callback.onError(response.errors.get(0).getMessage());
                } else {
                    callback.onError("Unknown Error");
                }
            }

            public void onFailure(Call<BasicDataResponse<User>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches the server's suggested interests. In this signature the callback comes before the
     * token, the reverse of fetchInterest.
     */
    void getSuggestedInterests(final InterestsInteractor.Callback<List<Interest>> callback, String authorizationToken) {
        Call<BasicDataResponse<List<Interest>>> call = this.service.getSuggestedInterests("Token " + authorizationToken);
        call.enqueue(new Callback<BasicDataResponse<List<Interest>>>() {
            public void onResponse(Call<BasicDataResponse<List<Interest>>> call, Response<BasicDataResponse<List<Interest>>> serverResponse) {
                BasicDataResponse<List<Interest>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    // data goes to onFetchedInterests exactly as parsed, including when it is
                    // null.
                    callback.onFetchedInterests(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Interest>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Searches interests by query text. Results and errors go through the same callback methods as
     * getSuggestedInterests, so the callback alone cannot tell a search reply from a suggestion
     * reply.
     */
    void fetchInterest(String authorizationToken, String query, final InterestsInteractor.Callback<List<Interest>> callback) {
        Call<BasicDataResponse<List<Interest>>> call = this.service.fetchInterest("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<Interest>>>() {
            public void onResponse(Call<BasicDataResponse<List<Interest>>> call,
                                   Response<BasicDataResponse<List<Interest>>> serverResponse) {
                BasicDataResponse<List<Interest>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onFetchedInterests(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Interest>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Searches skills by query, with the same envelope handling as fetchInterest, and delivers the
     * parsed list to onFetchedSkills.
     */
    void fetchSkill(String authorizationToken, String query, final SkillsInteractor.Callback<List<Skill>> callback) {
        Call<BasicDataResponse<List<Skill>>> call = this.service.fetchSkill("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<Skill>>>() {
            public void onResponse(Call<BasicDataResponse<List<Skill>>> call,
                                   Response<BasicDataResponse<List<Skill>>> serverResponse) {
                BasicDataResponse<List<Skill>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onFetchedSkills(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Skill>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Degree suggestions arrive as SuggestItem objects and are reduced to their titles before
     * reaching the callback.
     */
    void fetchDegrees(String authorizationToken, String query, final DegreeInteractor.Callback<String> callback) {
        Call<BasicDataResponse<List<SuggestItem>>> call = this.service.fetchDegrees("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<SuggestItem>>>() {
            public void onResponse(Call<BasicDataResponse<List<SuggestItem>>> call,
                                   Response<BasicDataResponse<List<SuggestItem>>> serverResponse) {
                BasicDataResponse<List<SuggestItem>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    List<String> degrees = new ArrayList<>();
                    // Copies titles in server order: a reply of two items titled "BSc" and "MSc"
                    // yields ["BSc", "MSc"]. An empty data list yields an empty list, not an
                    // error.
                    for (int i = 0; i < response.data.size(); i++) {
                        degrees.add(response.data.get(i).getTitle());
                    }
                    callback.onFetchDegrees(degrees);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<SuggestItem>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches industry suggestions, reduces them to title strings exactly as fetchDegrees does,
     * and delivers them through onFetchIndustries.
     */
    void fetchIndustry(String authorizationToken, String query, final IndustryInteractor.Callback callback) {
        Call<BasicDataResponse<List<SuggestItem>>> call = this.service.fetchIndustry("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<SuggestItem>>>() {
            public void onResponse(Call<BasicDataResponse<List<SuggestItem>>> call,
                                   Response<BasicDataResponse<List<SuggestItem>>> serverResponse) {
                BasicDataResponse<List<SuggestItem>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    List<String> industries = new ArrayList<>();
                    // Item order and duplicates are kept as the server sent them.
                    for (int i = 0; i < response.data.size(); i++) {
                        industries.add(response.data.get(i).getTitle());
                    }
                    callback.onFetchIndustries(industries);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<SuggestItem>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Company autocomplete. The reply is a bare JSON array, not the success/data/errors envelope,
     * so it is passed to onSuccess as parsed, without checks and without a token.
     */
    void fetchCompanies(String query, final BaseInteractor.Callback<List<SuggestCompany>> callback) {
        Call<List<SuggestCompany>> call = service.fetchCompanies(query);
        call.enqueue(new Callback<List<SuggestCompany>>() {
            public void onResponse(Call<List<SuggestCompany>> call, Response<List<SuggestCompany>> serverResponse) {
                // On a non-2xx status body() is null, and that null reaches onSuccess.
                callback.onSuccess(serverResponse.body());
            }

            public void onFailure(Call<List<SuggestCompany>> call, Throwable t) {
                // Failures only print a stack trace. The callback gets neither onSuccess nor
                // onError, so a caller waiting on it receives nothing for this request.
                t.printStackTrace();
            }
        });
    }

    /**
     * Pages through the news feed. offset and limit go to the server unchanged, and the received
     * list is passed to onFetchNews.
     */
    void fetchNews(String authorizationToken,  int offset, int limit,
                   final NewsInteractor.Callback callback) {
        // Debug log under the "aapdl" tag, carrying only the paging values.
        Log.d("aapdl","fetchNews " + offset + " " + limit);

        final Call<BasicDataResponse<List<News>>> call =
                this.service.fetchNews("Token " + authorizationToken,
                                       offset, limit);
        call.enqueue(new Callback<BasicDataResponse<List<News>>>() {
            public void onResponse(Call<BasicDataResponse<List<News>>> call,
                                   Response<BasicDataResponse<List<News>>> serverResponse) {
                BasicDataResponse<List<News>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    // The size log dereferences data, so a success reply must include a data list
                    // on this path.
                    Log.d("aapdl","onFetchNews " + response.data.size());
                    callback.onFetchNews(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<News>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Searches news by query. offset and limit appear only in the log line; the request itself
     * carries just the token and the query.
     */
    void searchNews(String authorizationToken, String query, int offset, int limit,
                    final NewsInteractor.Callback callback) {
        Log.d("aapdl","searchNews " + offset + " " + limit);

        final Call<BasicDataResponse<List<News>>> call =
                this.service.searchNews("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<News>>>() {
            public void onResponse(Call<BasicDataResponse<List<News>>> call,
                                   Response<BasicDataResponse<List<News>>> serverResponse) {
                BasicDataResponse<List<News>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    Log.d("aapdl","onSearchedNews " + response.data.size());
                    // Results go to onSearchedNews rather than onFetchNews, so one callback object
                    // can keep feed lists and search lists apart.
                    callback.onSearchedNews(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<News>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Loads one page of connections of the given type. The type's getFilter() value is sent as the
     * filter argument, while currentLoad is not sent at all but is handed back with the result.
     */
    void fetchConnections(String authorizationToken,  int offset,
                          int limit, final ConnectionsInteractor.Callback callback,
                          final ConnectionsInteractor.ConnectionType type,
                          final int currentLoad) {

        final Call<BasicDataResponse<List<Connection>>> call =
                this.service.fetchConnections("Token " + authorizationToken,
                                              offset, limit, type.getFilter());
        call.enqueue(new Callback<BasicDataResponse<List<Connection>>>() {
            public void onResponse(Call<BasicDataResponse<List<Connection>>> call,
                                   Response<BasicDataResponse<List<Connection>>> serverResponse) {
                BasicDataResponse<List<Connection>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    // Echoing currentLoad lets the caller match this reply to the load that
                    // started it when several requests are outstanding.
                    callback.onFetchConnections(response.data,currentLoad);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Connection>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Searches connections by query. As in searchNews, offset and limit are only logged and the
     * request carries the query alone. currentLoad is echoed to onSearchedConnections.
     */
    void searchConnections(String authorizationToken, String query,
                          int offset, int limit, final int currentLoad,
                          final ConnectionsInteractor.Callback callback) {
        Log.d("aapdl","searchConnections " + offset + " " + limit);

        final Call<BasicDataResponse<List<Connection>>> call =
                this.service.searchConnections("Token " + authorizationToken, query);
        call.enqueue(new Callback<BasicDataResponse<List<Connection>>>() {
            public void onResponse(Call<BasicDataResponse<List<Connection>>> call,
                                   Response<BasicDataResponse<List<Connection>>> serverResponse) {
                BasicDataResponse<List<Connection>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    Log.d("aapdl","onSearchedConnections " + response.data.size());
                    callback.onSearchedConnections(response.data,currentLoad);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Connection>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches a page of comments for the news item identified by newsId, forwarding offset and
     * limit as given.
     */
    void fetchComments(String authorizationToken, String newsId,
                       int offset, int limit, final CommentsInteractor.Callback callback) {
        final Call<BasicDataResponse<List<Comment>>> call =
                this.service.fetchComments("Token " + authorizationToken, newsId,
                        offset, limit);
        call.enqueue(new Callback<BasicDataResponse<List<Comment>>>() {
            public void onResponse(Call<BasicDataResponse<List<Comment>>> call,
                                   Response<BasicDataResponse<List<Comment>>> serverResponse) {
                BasicDataResponse<List<Comment>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    // Comment reads and comment actions share CommentsInteractor.Callback, which
                    // has separate methods for fetched, sent, deleted and liked comments.
                    callback.onFetchComments(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<Comment>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Asks the server for a conversation and reports only the conversation URL string from the
     * reply's data.
     */
    void requestConversation(JsonObject json, String authorizationToken,
                             final BaseInteractor.Callback<String> callback) {
        final Call<BasicDataResponse<ConversationURL>> call =
                service.requestConversation("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<ConversationURL>>() {
            public void onResponse(Call<BasicDataResponse<ConversationURL>> call,
                                   Response<BasicDataResponse<ConversationURL>> serverResponse) {
                BasicDataResponse<ConversationURL> response = serverResponse.body();
                if(response != null) {
                    if (response.success) {
                        // Only getConversationUrl() is taken from the data object; the rest of the
                        // reply is discarded.
                        callback.onSuccess(response.data.getConversationUrl());
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            // Uses the same single-versus-multiple error split as updateUser.
                            if (errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }

            }

            public void onFailure(Call<BasicDataResponse<ConversationURL>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches a profile document from the given URL and extracts just its identifier. The reply is
     * read as raw JSON rather than through the envelope.
     */
    void requestProfile(String url,
                        final CreateAccountInteractor.Callback<Profile> callback) {
        final Call<JsonObject> call = service.requestProfile(url);
        call.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                JsonObject data = response.body();
                                Profile profile = new Profile();
                                try {
                                    // The id comes from the first element of the "entry" array:
                                    // {"entry":[{"id":"abc"}]} produces a Profile whose id is
                                    // "abc". Extra elements and fields are ignored.
                                    String id = data.get("entry").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
                                    profile.setId(id);
                                    callback.onProfile(profile);
                                } catch (Exception e) {
                                    callback.onProfile(null);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                // Transport failures use a separate callback method from parse
                                // failures.
                                callback.onProfileError();
                            }
                        });
    }

    /**
     * Location autocomplete. Sends the query, the fixed type value "locality" and the caller's API
     * key, and returns the "description" of each prediction.
     */
    void fetchLocations(String query, String apiKey,
                        final LocationInteractor.Callback<String> callback) {
        final Call<JsonObject> call = service.fetchLocations(query, "locality", apiKey);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                List<String> predictions = new LinkedList<>();
                // The body is read directly as a JsonObject with a "predictions" array. A reply
                // {"predictions":[{"description":"X"},{"description":"Y"}]} yields ["X","Y"], and
                // an empty array yields an empty list.
                JsonArray jsonArray = response.body().getAsJsonArray("predictions");
                for (int i = 0; i < jsonArray.size(); i++) {
                    predictions.add(jsonArray.get(i).getAsJsonObject().get("description").getAsString());
                }
                callback.onFetchLocation(predictions);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Lists who liked a news item. Each PersonItem in the page is unwrapped to its Person before
     * delivery.
     */
    void fetchLikesList(String authorizationToken, String newsId, int offset,
                        int limit, final LikesListInteractor.Callback callback) {
        Log.d("aapdl","fetchLikesList " + offset + " " + limit + " " + newsId);

        final Call<BasicDataResponse<List<PersonItem>>> call =
                this.service.fetchLikesList("Token " + authorizationToken, newsId, offset, limit);
        call.enqueue(new Callback<BasicDataResponse<List<PersonItem>>>() {
            public void onResponse(Call<BasicDataResponse<List<PersonItem>>> call,
                                   Response<BasicDataResponse<List<PersonItem>>> serverResponse) {
                BasicDataResponse<List<PersonItem>> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    List<Person> persons = new ArrayList<>();

                    // Unwrapping keeps server order, so a page of three items gives three Persons.
                    for(int i = 0; i < response.data.size(); i++) {
                        persons.add(response.data.get(i).getUser());
                    }
                    callback.onFetchLikesList(persons);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<List<PersonItem>>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Sends the acceptance JSON. messageId is not part of the request, but it is returned to
     * onSuccess so the caller knows which message the reply belongs to.
     */
    public void acceptConversation(final String messageId, JsonObject json, String authorizationToken,
                                   final MessageListInteractor.Callback<String> callback) {
        // The full request JSON is written to the debug log.
        Log.d("aapdl","acceptConversation " + json.toString());
        final Call<BasicResponse> call =
            this.service.acceptConversation("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> serverResponse) {
                BasicResponse response = serverResponse.body();
                if(response == null) {
                    callback.onError("Unknown Error");
                } else if(response.success) {
                    callback.onSuccess(messageId);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Loads one person by userId and delivers the Person to onFetchPerson.
     */
    void fetchPerson(String authorizationToken, String userId,
                     final FetchPersonInteractor.Callback callback) {
        Log.d("aapdl","fetchPerson " + userId);

        final Call<BasicDataResponse<Person>> call =
                this.service.fetchPerson("Token " + authorizationToken, userId);
        call.enqueue(new Callback<BasicDataResponse<Person>>() {
            public void onResponse(Call<BasicDataResponse<Person>> call,
                                   Response<BasicDataResponse<Person>> serverResponse) {
                BasicDataResponse<Person> response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    // The log calls getDisplayName on data, so success replies on this path must
                    // carry a person.
                    Log.d("aapdl","onFetchPerson " + response.data.getDisplayName());
                    callback.onFetchPerson(response.data);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse<Person>> call, Throwable t) {
                Log.d("aapdl","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Sends an abuse report JSON. The reply is typed as the raw BasicDataResponse because only its
     * success flag and errors are read, and onReport carries no data.
     */
    void reportAbuse(String authorizationToken, JsonObject jsonReport,
                     final ReportAbuseInteractor.Callback callback) {

        final Call<BasicDataResponse> call =
                this.service.reportAbuse("Token " + authorizationToken, jsonReport);
        call.enqueue(new Callback<BasicDataResponse>() {
            public void onResponse(Call<BasicDataResponse> call,
                                   Response<BasicDataResponse> serverResponse) {
                BasicDataResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onReport();
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse> call, Throwable t) {
                // Failure logs in this and several later methods use the "networkd" tag instead of
                // "aapdl".
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Deletes a news item described by the caller's JSON through the service's removeNews call,
     * and signals onDeletedNews with no payload.
     */
    void deleteNews(String authorizationToken, JsonObject json,
                            final NewsBehaviorInteractor.Callback callback) {
        // Logs the whole request JSON before sending.
        Log.d("aapdl",json.toString());
        final Call<BasicResponse> call =
                this.service.removeNews("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call,
                                   Response<BasicResponse> serverResponse) {
                BasicResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onDeletedNews();
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Blocks a user. Unlike the methods around it, the token is passed to the service exactly as
     * given, with no "Token " prefix added here. On success the server's message text goes to
     * onBlock.
     */
    void blockUser(String authorizationToken, JsonObject jsonBlock,
                     final BlockUserInteractor.Callback callback) {

        final Call<BasicDataResponse> call =
                this.service.blockUser(authorizationToken, jsonBlock);
        call.enqueue(new Callback<BasicDataResponse>() {
            public void onResponse(Call<BasicDataResponse> call,
                                   Response<BasicDataResponse> serverResponse) {
                BasicDataResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onBlock(response.message);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse> call, Throwable t) {
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Uses the same service call as blockUser, but adds the "Token " prefix. pos is the caller's
     * list position; it is never sent and is returned unchanged through onUnblockedUser.
     */
    void unblockUser(String authorizationToken, JsonObject jsonBlock, final int pos,
                   final BlockUserListInteractor.Callback callback) {

        final Call<BasicDataResponse> call =
                this.service.blockUser("Token " + authorizationToken, jsonBlock);
        call.enqueue(new Callback<BasicDataResponse>() {
            public void onResponse(Call<BasicDataResponse> call,
                                   Response<BasicDataResponse> serverResponse) {
                BasicDataResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onUnblockedUser(pos);
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicDataResponse> call, Throwable t) {
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Lists blocked users. The handler is built as a variable and enqueued at the end, which
     * behaves the same as passing it inline.
     */
    void fetchBlockedUsers(String authorizationToken,
                     final BlockUserListInteractor.Callback callback) {
        final Call<BasicDataResponse<List<PersonBasicInfoItem>>> call =
                this.service.fetchBlockedUsers("Token " + authorizationToken);
        Callback<BasicDataResponse<List<PersonBasicInfoItem>>> handler =
                new Callback<BasicDataResponse<List<PersonBasicInfoItem>>>() {
            public void onResponse(Call<BasicDataResponse<List<PersonBasicInfoItem>>> call,
                                   Response<BasicDataResponse<List<PersonBasicInfoItem>>> response) {
                // The body check catches non-2xx and empty replies, which are reported with a
                // generic text.
                if (response != null && response.body() != null) {
                    if (response.body().success) {
                        Log.d("aapdl","onFetchedBlockedUsers  " + response.body().data.size());
                        List<PersonBasicInfo> persons = new ArrayList<>();
                        // Each PersonBasicInfoItem is unwrapped through getUser, keeping server
                        // order.
                        for (int i = 0; i < response.body().data.size(); i++) {
                            persons.add(response.body().data.get(i).getUser());
                        }
                        callback.onFetchedBlockedUsers(persons);
                    } else {
                        // When the flag is false, the error list goes out as it is, even when
                        // empty, with no generic fallback.
                        callback.onError(response.body().errors);
                    }
                } else {
                    callback.onError("Invalid server response");
                }
            }

            public void onFailure(Call<BasicDataResponse<List<PersonBasicInfoItem>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        };
        call.enqueue(handler);
    }

    /**
     * Loads BlockUser records for a ConversationsInteractor. The token is passed as given without
     * the "Token " prefix, and the data list is delivered without unwrapping.
     */
    void fetchBlockUsers(String authorizationToken,
                               final ConversationsInteractor.Callback callback) {
        final Call<BasicDataResponse<List<BlockUser>>> call =
                this.service.fetchBlockUsers(authorizationToken);
        Callback<BasicDataResponse<List<BlockUser>>> handler =
                new Callback<BasicDataResponse<List<BlockUser>>>() {
            public void onResponse(Call<BasicDataResponse<List<BlockUser>>> call,
                                   Response<BasicDataResponse<List<BlockUser>>> response) {
                if(response != null && response.body() != null) {
                    if(response.body().success) {
                        callback.onFetchBlockUsers(response.body().data);
                    } else {
                        callback.onError(response.body().errors);
                    }
                } else {
                    callback.onError("Invalid server response");
                }
            }

            public void onFailure(Call<BasicDataResponse<List<BlockUser>>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        };
        call.enqueue(handler);
    }

    /**
     * Likes a news item and returns the updated News. A lone error with code 1400 is routed to
     * onAlreadyLiked, any other lone error reports its message, several errors go out as a list,
     * and none gives a generic string.
     */
    void likeNews(JsonObject json, String authorizationToken,
                                  final NewsBehaviorInteractor.Callback callback) {
        final Call<BasicDataResponse<News>> call =
                service.likeNews("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<News>>() {
            public void onResponse(Call<BasicDataResponse<News>> call,
                                   Response<BasicDataResponse<News>> serverResponse) {
                BasicDataResponse<News> response = serverResponse.body();

                if(response != null) {
                    if (response.success) {
                        callback.onLikedNews(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if (errors.size() == 1) {
                                Models.Error error = errors.get(0);
                                // The blank line does not split the statement: the unbraced if and
                                // its else each govern just one call.
                                if(error.getCode() == 1400)

                                    callback.onAlreadyLiked();
                                else
                                    callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            public void onFailure(Call<BasicDataResponse<News>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }


    /**
     * Removes a like. Success reuses onLikedNews with the server's updated News, so liking and
     * unliking share one update path in the caller. No error code is special-cased here.
     */
    public void unlikeNews(JsonObject json, String authorizationToken,
                      final NewsBehaviorInteractor.Callback callback) {
        final Call<BasicDataResponse<News>> call =
                service.unlikeNews("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<News>>() {
            @Override
            public void onResponse(Call<BasicDataResponse<News>> call,
                                   Response<BasicDataResponse<News>> serverResponse) {
                BasicDataResponse<News> response = serverResponse.body();

                if(response != null) {
                    if (response.success) {
                        callback.onLikedNews(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if (errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            @Override
            public void onFailure(Call<BasicDataResponse<News>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Posts a new comment and returns the created Comment through onCommentSend. Error reporting
     * follows the one-versus-many split used by updateUser.
     */
    void sendComment(JsonObject json, String authorizationToken,
                      final CommentsInteractor.Callback callback) {
        final Call<BasicDataResponse<Comment>> call =
                service.createComment("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<Comment>>() {
            public void onResponse(Call<BasicDataResponse<Comment>> call,
                                   Response<BasicDataResponse<Comment>> serverResponse) {
                BasicDataResponse<Comment> response = serverResponse.body();
                if(response != null) {
                    if (response.success) {
                        callback.onCommentSend(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if(errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            public void onFailure(Call<BasicDataResponse<Comment>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Deletes a comment through the service's removeComment call. Success carries no data and only
     * triggers onDeletedComment.
     */
    void deleteComment(String authorizationToken, JsonObject json,
                       final CommentsInteractor.Callback callback) {
        Log.d("aapdl",json.toString());

        final Call<BasicResponse> call =
                this.service.removeComment("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call,
                                   Response<BasicResponse> serverResponse) {
                BasicResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onDeletedComment();
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }


    /**
     * Likes a comment and delivers the updated Comment to onLikedComment. Unlike likeNews, no
     * error code is treated specially.
     */
    void likeComment(JsonObject json, String authorizationToken,
                      final CommentsInteractor.Callback callback) {
        final Call<BasicDataResponse<Comment>> call =
                service.likeComment("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<Comment>>() {
            public void onResponse(Call<BasicDataResponse<Comment>> call,
                                   Response<BasicDataResponse<Comment>> serverResponse) {
                BasicDataResponse<Comment> response = serverResponse.body();

                if(response != null) {
                    if (response.success) {
                        callback.onLikedComment(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if (errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            public void onFailure(Call<BasicDataResponse<Comment>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Unliking also reports through onLikedComment with the server's updated Comment, mirroring
     * unlikeNews.
     */
    void unlikeComment(JsonObject json, String authorizationToken,
                     final CommentsInteractor.Callback callback) {
        final Call<BasicDataResponse<Comment>> call =
                service.unlikeComment("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<Comment>>() {
            @Override
            public void onResponse(Call<BasicDataResponse<Comment>> call,
                                   Response<BasicDataResponse<Comment>> serverResponse) {
                BasicDataResponse<Comment> response = serverResponse.body();

                if(response != null) {
                    if (response.success) {
                        callback.onLikedComment(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if (errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            @Override
            public void onFailure(Call<BasicDataResponse<Comment>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Builds the request JSON here from the two password strings, then sends it with the prefixed
     * token.
     */
    void changePassword(String authorizationToken,
                        String currentPassword, String newPassword,
                        final BaseInteractor.Callback callback) {
        JsonObject passwords = new JsonObject();
        // Keys are written explicitly, so the Gson naming policy plays no part in this body.
        passwords.addProperty("current_password", currentPassword);
        passwords.addProperty("new_password", newPassword);
        Call<BasicResponse> call = service.changePassword("Token " + authorizationToken, passwords);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                BasicResponse resp = response.body();
                if (resp == null) {
                    callback.onError("Unknown Error");
                } else if (resp.success) {
                    // A success without a message still calls onSuccess, with an empty string.
                    callback.onSuccess(resp.message != null ? resp.message : "");
                } else {
                    // Only the first server error is reported on this path, with no list or
                    // generic fallback.
                    callback.onError(resp.errors.get(0).getMessage());
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Deletes the user's avatar. Success is reported with a fixed confirmation text rather than
     * the server's message, and a false flag forwards the error list as it is.
     */
    void removeAvatar(String authorizationToken,
                      final UserProfileInteractor.Callback callback) {
        Call<BasicResponse> call =
                service.removeAvatar("Token " + authorizationToken);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call,
                                   Response<BasicResponse> serverResponse) {
                BasicResponse response = serverResponse.body();
                if(response == null) {
                    callback.onError("Unknown Error");
                } else if(response.success) {
                    callback.onRemoveAvatar("Profile avatar removed");
                } else {
                    callback.onError(response.errors);
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Creates a news post from the caller's JSON through the service's createNews call. The
     * returned News goes to onSavedNews, and errors follow the one-versus-many split.
     */
    void saveNews(JsonObject json,
                                  String authorizationToken,
                                  final CreateNewsInteractor.Callback callback) {
        // Logs the full post JSON before sending.
        Log.d("aapdl","saveNews " + json.toString());

        final Call<BasicDataResponse<News>> call =
                service.createNews("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicDataResponse<News>>() {
            public void onResponse(Call<BasicDataResponse<News>> call,
                                   Response<BasicDataResponse<News>> serverResponse) {
                BasicDataResponse<News> response = serverResponse.body();

                if(response != null) {
                    if (response.success) {
                        callback.onSavedNews(response.data);
                    } else {
                        List<Models.Error> errors = response.errors;
                        if (!errors.isEmpty()) {
                            if (errors.size() == 1) {
                                callback.onError(errors.get(0).getMessage());
                            } else {
                                callback.onError(errors);
                            }
                        } else {
                            callback.onError("Unknown Error");
                        }
                    }
                } else {
                    callback.onError("Updated filed");
                }
            }

            public void onFailure(Call<BasicDataResponse<News>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Registers or removes the device key depending on add. fullToken is sent as given, so it must
     * already hold the whole authorization value.
     */
    public void addOrRemoveDevice(String fullToken, String deviceKey, boolean add,
                                  final BaseInteractor.Callback callback, String brivovanId) {
        // Both operations send this one body: the device key, plus brivovanId only when it is not
        // null.
        JsonObject json = new JsonObject();
        json.addProperty("onesignal_id", deviceKey);
        if(brivovanId != null)
            json.addProperty("brivovan_id", brivovanId);
        // add true picks registerDevice and false picks removeDevice; the request body is
        // identical either way.
        Call<BasicDataResponse> call = add ? this.service.registerDevice(fullToken, json)
                : this.service.removeDevice(fullToken, json);
        Callback<BasicDataResponse> handler = new Callback<BasicDataResponse>() {
            public void onResponse(Call<BasicDataResponse> call, Response<BasicDataResponse> response) {
                // Success here is the HTTP status alone (isSuccessful means 2xx), and the body's
                // success flag is not read. A successful reply calls no callback method and is
                // only logged, with the same registration wording for removals.
                if (response != null && response.isSuccessful()) {
                    Log.d("networkd", "***** Device registered successful *****");
                } else {
                    Log.e("networkd", "***** Error trying to register device *****");
                    // Only a non-2xx reply, or a transport failure below, reaches the callback.
                    callback.onError("Invalid server response");
                }
            }

            public void onFailure(Call<BasicDataResponse> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        };
        call.enqueue(handler);
    }

    /**
     * Reports brivovanId together with the device's position and delivers the Person the server
     * returns. location must not be null, because its coordinates are read before the request is
     * built.
     */
    public void reportBrivovanId(String fullToken, String brivovanId, Location location,
                               final BluetoothServiceInteractor.Callback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("brivovan_id", brivovanId);
        // Coordinates are nested: for latitude 51.5 and longitude -0.12 the body is
        // {"brivovan_id":…,"location":{"lat":51.5,"lon":-0.12}}.
        JsonObject locationJson = new JsonObject();
        locationJson.addProperty("lat", location.getLatitude());
        locationJson.addProperty("lon", location.getLongitude());
        json.add("location", locationJson);
        Log.d("aapdl","reportBrivovanId " + json);

        // fullToken is passed unchanged, as in addOrRemoveDevice.
        Call<BasicDataResponse<Person>> call = this.service.reportBrivovanId(fullToken, json);
        Callback<BasicDataResponse<Person>> handler = new Callback<BasicDataResponse<Person>>() {
            public void onResponse(Call<BasicDataResponse<Person>> call, Response<BasicDataResponse<Person>> response) {
                // The body is checked before the flag. A null body (non-2xx or empty) reports a
                // generic error, and a false flag forwards the error list as it is.
                if(response.body() != null) {
                    if (response != null && response.body().success) {
                        callback.onReceivePerson(response.body().data);
                    } else {
                        callback.onError(response.body().errors);
                    }
                } else {
                    callback.onError("Invalid server response");
                }
            }

            public void onFailure(Call<BasicDataResponse<Person>> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        };
        call.enqueue(handler);
    }

    /**
     * Clears a conversation through the service's resetConnection call using the caller's JSON,
     * then signals onClearConversation with no data.
     */
    void clearConversation(JsonObject json, String authorizationToken,
                       final MessageListInteractor.Callback<String> callback) {
        // Logs the request JSON, appended directly after the label with no separator.
        Log.d("aapdl","clearConversation" + json.toString());

        final Call<BasicResponse> call =
                this.service.resetConnection("Token " + authorizationToken, json);
        call.enqueue(new Callback<BasicResponse>() {
            public void onResponse(Call<BasicResponse> call,
                                   Response<BasicResponse> serverResponse) {
                BasicResponse response = serverResponse.body();
                if (response == null) {
                    callback.onError("Unknown Error");
                } else if (response.success) {
                    callback.onClearConversation();
                } else {
                    List<Models.Error> errors = response.errors;
                    if (!errors.isEmpty()) {
                        callback.onError(errors);
                    } else {
                        callback.onError("Unknown Error");
                    }
                }
            }

            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Log.d("networkd","failure " + t.getMessage());
                callback.onError(t.getMessage());
            }
        });
    }

}
