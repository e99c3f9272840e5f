/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on this machine that
 * answers each endpoint the app calls from its own data, in the encodings the app decodes. The
 * app finds it through its base_url setting.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class AppServer {

    public static final int PORT = 8089;
    /** The app's data set on this server; requests naming another get nothing. */
    static final String KEY = "nursingexam";
    private static AppServer running;

    /** A question as the server keeps it: plain text, its answer letter and the day it last changed (yyyyMMdd). */
    public static class Question {
        public int id, catid;
        public String question, opta, optb, optc, optd, ans, explanation, img, updated;
    }

    /** An online test: its times are hours from the server's start, so some test is always live, upcoming and past. */
    public static class Test {
        public int id, startsin, endsin;
        public String title, courseid, category, periodminute, rightmarks, wrongmarks;
        public List<Integer> questions;

        long at(int hours) {
            return STARTED + hours * 3_600_000L;
        }

        boolean ended() {
            return at(endsin) < System.currentTimeMillis();
        }
    }

    /** The server's own data, read from data.json beside this file. */
    public static class Data {
        public List<Question> questions = new ArrayList<>();
        public List<Map<String, String>> pages = new ArrayList<>();
        public List<Test> tests = new ArrayList<>();
    }

    static final long STARTED = System.currentTimeMillis();

    public final Data data;

    final Gson gson = new Gson();
    /** Registered users: email to user id. */
    public final Map<String, String> users = new LinkedHashMap<>();
    /** Finished quizzes as sent, each stamped with the day it arrived (dd-MM-yyyy). */
    public final List<Map<String, String>> quizResults = new ArrayList<>();
    /** Reports and queries users sent. */
    public final List<Map<String, String>> queries = new ArrayList<>();
    /** Online test results: userid, testid and the score the server gave. */
    public final List<Map<String, String>> testResults = new ArrayList<>();
    /** Favourites rows users sent, as sent. */
    public final List<Map<String, String>> favorites = new ArrayList<>();

    AppServer() throws IOException {
        try (Reader in = new FileReader("stubs/server/appserver/data.json", StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
    }
    private HttpServer http;

    /** Starts the server once for this process; later calls return the running one. */
    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            AppServer server = new AppServer();
            server.http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            running = server;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.startsWith("[")) {
            form.putAll(parse(body));
        }
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form, body);
        }
        byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Object answer(String path, Map<String, String> form, String body) {
        boolean ours = KEY.equals(form.get("key"));
        switch (path) {
            case "/api/v2/v5_questionsafter.php":
                return ours ? questions(q -> q.id > Integer.parseInt(form.get("qid")), 2, true) : List.of();
            case "/api/v2/v5_questionsupdated.php":
                return ours ? questions(q -> q.updated.compareTo(form.get("dated")) >= 0, 1, true) : List.of();
            case "/v4/v5_arrayofquenc.php":
                return questions(q -> q.id > Integer.parseInt(form.get("qid")), 1, false);
            case "/api/v2/v5_quupdateenc.php":
                return questions(q -> q.updated.compareTo(form.get("dated")) >= 0, 1, false);
            case "/api/v2/v5_quizscores.php":
                return ours ? scores(form.get("userid"), true) : List.of();
            case "/v4/v5_httpgetquizscorenew.php":
                return Map.of("quizscores", scores(form.get("usercurrentid"), false));
            case "/api/v2/v5_leaderboard.php":
                return ours && users.containsValue(form.get("userid")) ? leaderboard(form.get("userid")) : null;
            case "/api/v2/v5_lessontoppers.php":
                return ours ? toppers(form.get("lessonid"), form.get("userid")) : List.of();
            case "/api/v2/v5_tests.php":
                return ours ? tests(form.get("userid"), Integer.parseInt(form.get("section"))) : List.of();
            case "/api/v2/v5_testquestions.php":
                return KEY.equals(form.get("dbname")) && test(decode(form.get("testid"))) != null ? testQuestions(test(decode(form.get("testid")))) : List.of();
            case "/api/v2/v5_addtestresult.php":
                return scoreTest(form);
            case "/api/v2/v5_basicinfo.php":
                return data.pages;
            case "/api/v2/v5_addfavinfo.php":
                // A batch naming a user it doesn't know is refused whole.
                List<Map<String, String>> sent = gson.fromJson(body, new TypeToken<List<Map<String, String>>>() { }.getType());
                if (!sent.stream().allMatch(f -> users.containsValue(decode(f.get("userid"))))) {
                    return null;
                }
                favorites.addAll(sent);
                return Map.of("status", "ok");
            case "/api/v2/v5_adduserinfo.php":
                return List.of(Map.of("id", register(form.get("email"))));
            case "/api/v2/v5_addquizresult.php":
                form.put("dated", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
                return saved(quizResults, form);
            case "/api/v2/v5_addquery.php":
                return saved(queries, form);
            default:
                return null;
        }
    }

    static String b64(Object value) {
        return Base64.getEncoder().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The questions that pass, as their callers decode them: ids and category Base64 encoded once
     * where the caller decodes them (not at all otherwise), texts encoded textLayers times (the app
     * keeps them encoded once), the answer letter followed by the question id.
     */
    private List<Map<String, String>> questions(Predicate<Question> wanted, int textLayers, boolean encodedIds) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Question q : data.questions) {
            if (!wanted.test(q)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", encodedIds ? b64(q.id) : String.valueOf(q.id));
            row.put("catid", encodedIds ? b64(q.catid) : String.valueOf(q.catid));
            String[][] texts = {{"question", q.question}, {"opta", q.opta}, {"optb", q.optb}, {"optc", q.optc}, {"optd", q.optd},
                    {"ans", q.ans + q.id}, {"explanation", q.explanation}, {"img", q.img}};
            for (String[] text : texts) {
                String value = text[1];
                for (int i = 0; i < textLayers; i++) {
                    value = b64(value);
                }
                row.put(text[0], value);
            }
            row.put("yourans", textLayers == 2 ? b64("0") : "0");
            list.add(row);
        }
        return list;
    }

    /** A user's quiz scores as they arrived, Base64 encoded for the worker, plain for the older service. */
    private List<Map<String, Object>> scores(String userId, boolean encoded) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> result : quizResults) {
            if (result.get("userid").equals(userId)) {
                list.add(encoded
                        ? Map.of("realquizid", b64(result.get("realquizid")), "catid", b64(result.get("catid")), "score", b64(result.get("score")), "date", b64(result.get("dated")))
                        : Map.of("testid", Integer.parseInt(result.get("realquizid")), "catid", Integer.parseInt(result.get("catid")), "quizscore", Integer.parseInt(result.get("score")), "testdate", result.get("dated")));
            }
        }
        return list;
    }

    /** Users ranked by the sum of their latest score in each quiz, with the asking user's total and rank. */
    private List<Map<String, Object>> leaderboard(String userId) {
        Map<String, Map<String, Integer>> latest = new LinkedHashMap<>();
        for (Map<String, String> result : quizResults) {
            latest.computeIfAbsent(result.get("userid"), u -> new LinkedHashMap<>())
                    .put(result.get("catid") + "/" + result.get("realquizid"), Integer.parseInt(result.get("score")));
        }
        List<Map<String, Object>> ranked = new ArrayList<>();
        latest.forEach((user, quizzes) -> ranked.add(new LinkedHashMap<>(Map.of("user", user, "name", name(user),
                "totalscore", quizzes.values().stream().mapToInt(Integer::intValue).sum()))));
        ranked.sort((a, b) -> (Integer) b.get("totalscore") - (Integer) a.get("totalscore"));
        Map<String, Object> own = new LinkedHashMap<>(Map.of("totalscore", 0, "rank", 0));
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).put("rank", i + 1);
            if (ranked.get(i).remove("user").equals(userId)) {
                own = ranked.get(i);
            }
        }
        return List.of(Map.of("users", ranked), Map.of("entries", List.of(own)));
    }

    /** A lesson test's results ranked by score, everything Base64 encoded; status 1 once the test has ended. */
    private List<Map<String, Object>> toppers(String testId, String userId) {
        List<Map<String, String>> results = new ArrayList<>();
        for (Map<String, String> result : testResults) {
            if (result.get("testid").equals(testId)) {
                results.add(result);
            }
        }
        results.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        String status = test(testId) != null && test(testId).ended() ? "1" : "0";
        List<Map<String, String>> ranking = new ArrayList<>();
        Map<String, String> own = Map.of("rank", b64(0), "score", b64(0), "status", b64(status));
        for (int i = 0; i < results.size(); i++) {
            Map<String, String> row = Map.of("name", b64(name(results.get(i).get("userid"))), "rank", b64(i + 1),
                    "score", b64(results.get(i).get("score")), "status", b64(status));
            ranking.add(row);
            if (results.get(i).get("userid").equals(userId)) {
                own = row;
            }
        }
        return List.of(Map.of("leaderboardList", ranking), Map.of("userRankList", List.of(own)));
    }

    Test test(String id) {
        for (Test test : data.tests) {
            if (String.valueOf(test.id).equals(id)) {
                return test;
            }
        }
        return null;
    }

    static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    Question question(int id) {
        for (Question q : data.questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    Map<String, String> result(String userId, Test test) {
        for (Map<String, String> result : testResults) {
            if (result.get("userid").equals(userId) && result.get("testid").equals(String.valueOf(test.id))) {
                return result;
            }
        }
        return null;
    }

    /** Section 1: tests running now; 2: tests still to start; 3: tests the user has taken, with the score and answers. */
    private List<Map<String, Object>> tests(String userId, int section) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Test test : data.tests) {
            Map<String, String> result = result(userId, test);
            boolean listed = section == 1 ? test.at(test.startsin) <= now && !test.ended()
                    : section == 2 ? test.at(test.startsin) > now : result != null;
            if (!listed) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(Map.of("id", String.valueOf(test.id), "title", test.title, "courseid", test.courseid,
                    "category", test.category, "startdate", format.format(new Date(test.at(test.startsin))), "endtime", format.format(new Date(test.at(test.endsin))),
                    "periodminute", test.periodminute, "rightmarks", test.rightmarks, "wrongmarks", test.wrongmarks, "totalqu", test.questions.size()));
            row.put("attempted", result == null ? "0" : "1");
            if (result != null) {
                row.put("score", result.get("score"));
                row.put("percent", String.valueOf(Integer.parseInt(result.get("score")) * 100 / (test.questions.size() * Integer.parseInt(test.rightmarks))));
                row.put("answers", gson.fromJson(result.getOrDefault("answers", "[]"), List.class));
            }
            list.add(row);
        }
        return list;
    }

    /** A test's questions, every field Base64 encoded once; the answer is the letter alone, the explanation also the solution. */
    private List<Map<String, String>> testQuestions(Test test) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int id : test.questions) {
            Question q = question(id);
            Map<String, String> row = new LinkedHashMap<>();
            String[][] fields = {{"id", String.valueOf(q.id)}, {"catid", String.valueOf(q.catid)}, {"question", q.question}, {"opta", q.opta},
                    {"optb", q.optb}, {"optc", q.optc}, {"optd", q.optd}, {"ans", q.ans}, {"explanation", q.explanation}, {"solution", q.explanation}, {"status", "0"}};
            for (String[] field : fields) {
                row.put(field[0], b64(field[1]));
            }
            row.put("img", "0".equals(q.img) ? "" : b64(q.img));
            list.add(row);
        }
        return list;
    }

    /** Right answers earn the test's right marks, wrong ones lose its wrong marks, "0" is unanswered. The newest attempt counts. */
    private Object scoreTest(Map<String, String> form) {
        Test test = test(form.get("testid"));
        List<String> answers = gson.fromJson(form.get("answers"), new TypeToken<List<String>>() { }.getType());
        int score = 0;
        for (int i = 0; i < test.questions.size() && i < answers.size(); i++) {
            if (answers.get(i).equals(question(test.questions.get(i)).ans)) {
                score += Integer.parseInt(test.rightmarks);
            } else if (!answers.get(i).equals("0")) {
                score -= Integer.parseInt(test.wrongmarks);
            }
        }
        testResults.remove(result(form.get("userid"), test));
        testResults.add(Map.of("userid", form.get("userid"), "testid", form.get("testid"), "score", String.valueOf(score), "answers", form.get("answers")));
        return Map.of("status", "ok", "score", score);
    }

    /** A user's name: the part of the email before the @. */
    String name(String userId) {
        for (Map.Entry<String, String> user : users.entrySet()) {
            if (user.getValue().equals(userId)) {
                return user.getKey().replaceAll("@.*", "");
            }
        }
        return "user " + userId;
    }

    private static Object saved(List<Map<String, String>> list, Map<String, String> form) {
        list.add(form);
        return Map.of("status", "ok");
    }

    /** A known email keeps its id; a new one gets the next. */
    public String register(String email) {
        return users.computeIfAbsent(email, e -> String.valueOf(users.size() + 1));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
