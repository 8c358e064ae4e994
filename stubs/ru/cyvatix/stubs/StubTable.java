/*
 * The stand-in server's own small table (see StubServer): airports with coordinates and names in
 * en and ru, airlines, gates and currency rates. Made up for the stand-in, prices and all.
 */
package ru.cyvatix.stubs;

class StubTable {
    /** iata, latitude, longitude, then name, city, country in en, then in ru. */
    static final String[][] AIRPORTS = {
            {"MOW", "55.97", "37.41", "Sheremetyevo", "Moscow", "Russia", "Шереметьево", "Москва", "Россия"},
            {"LED", "59.80", "30.26", "Pulkovo", "Saint Petersburg", "Russia", "Пулково", "Санкт-Петербург", "Россия"},
            {"KZN", "55.61", "49.28", "Kazan", "Kazan", "Russia", "Казань", "Казань", "Россия"},
            {"SVX", "56.74", "60.80", "Koltsovo", "Yekaterinburg", "Russia", "Кольцово", "Екатеринбург", "Россия"},
            {"AER", "43.45", "39.96", "Sochi", "Sochi", "Russia", "Сочи", "Сочи", "Россия"},
            {"IST", "41.26", "28.74", "Istanbul", "Istanbul", "Turkey", "Стамбул", "Стамбул", "Турция"},
    };
    static final String[] LOCALES = {"en", "ru"};

    /** code, name, price factor. */
    static final String[][] AIRLINES = {
            {"SU", "Aeroflot", "1.2"},
            {"S7", "S7 Airlines", "1.0"},
            {"U6", "Ural Airlines", "0.9"},
    };

    /** gate id, label, currency, price factor, booking page. */
    static final String[][] GATES = {
            {"101", "TicketHub", "rub", "1.0", "https://tickethub.example/book"},
            {"102", "FlyShop", "usd", "1.05", "https://flyshop.example/order"},
    };

    /** Rates to rubles, the base currency of unified prices. */
    static final String[][] CURRENCY_RATES = {{"rub", "1.0"}, {"usd", "90.0"}, {"eur", "98.0"}};

    /** Rubles a kilometre a passenger, and the magic fare's discount. */
    static final double PRICE_PER_KM = 5;
    static final double MAGIC_FARE_FACTOR = 0.9;
}
