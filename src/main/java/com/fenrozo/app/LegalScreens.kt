package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Texte ---

val IMPRESSUM_TEXT = """
Angaben gemaess Paragraph 5 TMG

Mustermann Max
Musterstrasse 1
12345 Musterstadt
Deutschland

Kontakt:
E-Mail: kontakt@mail.example

Umsatzsteuer:
Gemaess Paragraph 19 UStG wird keine Umsatzsteuer berechnet (Kleinunternehmerregelung).

Verantwortlich fuer den Inhalt nach Paragraph 55 Abs. 2 RStV:
Max Mustermann
Musterstrasse 1
12345 Musterstadt

Hinweis zur Plattform:
DataBridge ist ein digitaler Marktplatz (Vermittlungsplattform), der Datenlieferanten (Seller) und Datenkaeufer (Buyer) zusammenbringt. DataBridge tritt als Vermittler auf und ist nicht Eigentuemer der gehandelten Daten. Die Daten werden von den Sellern bereitgestellt und automatisch ueber die Plattform verkauft.

Haftungsausschluss:

Haftung fuer Inhalte
Als Diensteanbieter sind wir gemaess Paragraph 7 Abs. 1 TMG fuer eigene Inhalte auf dieser Plattform nach den allgemeinen Gesetzen verantwortlich. Nach Paragraphen 8 bis 10 TMG sind wir als Diensteanbieter jedoch nicht verpflichtet, uebermittelte oder gespeicherte fremde Informationen zu ueberwachen.

DataBridge uebernimmt als Vermittlungsplattform keine Haftung fuer:
- Die Richtigkeit oder Vollstaendigkeit der von Sellern bereitgestellten Daten
- Die Verwendung der Daten durch Kaeufer
- Datenschutzverstoesse durch Dritte
- Technische Ausfaelle oder Datenverluste

Haftung fuer Links
Unser Angebot enthaelt ggf. Links zu externen Websites Dritter, auf deren Inhalte wir keinen Einfluss haben. Fuer die Inhalte der verlinkten Seiten ist stets der jeweilige Anbieter verantwortlich.

Online-Streitbeilegung gemaess Art. 14 Abs. 1 ODR-VO:
Die Europaeische Kommission stellt eine Plattform zur Online-Streitbeilegung (OS) bereit:
https://ec.europa.eu/consumers/odr
Wir sind nicht bereit oder verpflichtet, an Streitbeilegungsverfahren vor einer Verbraucherschlichtungsstelle teilzunehmen.
"""

val AGB_TEXT = """
Allgemeine Geschaeftsbedingungen (AGB)
Stand: Maerz 2026

1. Geltungsbereich

Diese AGB gelten fuer die Nutzung der DataBridge-App und -Plattform (nachfolgend "Plattform"). DataBridge ist ein digitaler Marktplatz, der Datenlieferanten (nachfolgend "Seller") und Datenkaeufer (nachfolgend "Buyer") zusammenbringt. Der Betreiber der Plattform ist Max Mustermann, Musterstrasse 1, 12345 Musterstadt (nachfolgend "Betreiber").

2. Rolle der Plattform

2.1 DataBridge ist ein Vermittler (Marktplatz) und kein Eigentuemer der gehandelten Daten.
2.2 Der Betreiber stellt die technische Infrastruktur zur Datenerfassung, Speicherung und zum Verkauf bereit.
2.3 Der Verkauf der Daten erfolgt im Auftrag und im Namen der Seller. Die Seller stimmen durch die Nutzung der App und Aktivierung der Datenquellen einem automatischen Verkauf ihrer anonymisierten Daten zu.
2.4 Der Betreiber erhaelt eine Vermittlungsprovision in Hoehe von 50% des Verkaufspreises.

3. Nutzung als Seller (Datenlieferant)

3.1 Mindestalter: Die Nutzung von DataBridge als Seller setzt die Vollendung des 16. Lebensjahres voraus (Art. 8 DSGVO). Personen unter 16 Jahren benoetigen die ausdrueckliche Zustimmung eines Erziehungsberechtigten. Mit der Bestaetigung im Einwilligungs-Dialog erklaert der Nutzer, dass er mindestens 16 Jahre alt ist oder die Zustimmung eines Erziehungsberechtigten vorliegt.
3.2 Registrierung: Der Seller registriert sich anonym ueber die App. Es werden keine personenbezogenen Daten wie Klarname oder Adresse erhoben.
3.3 Datenerfassung: Der Seller waehlt selbst, welche der bis zu 38 Datentypen er erfassen und zum Verkauf bereitstellen moechte. Die Erfassung kann jederzeit aktiviert oder deaktiviert werden.
3.4 Anonymitaet: Alle Daten werden anonym erfasst. Es werden keine Inhalte von Nachrichten, Anrufen, Fotos oder persoenliche Informationen gespeichert.
3.5 Automatischer Verkauf: Durch Aktivierung der Datenquellen erklaert sich der Seller damit einverstanden, dass die gesammelten Daten automatisch an Buyer verkauft werden.
3.6 Verguetung: Der Seller erhaelt 50% des Verkaufspreises als Verguetung. Die Auszahlung erfolgt ab einem Mindestbetrag von 40,00 EUR.

4. Nutzung als Buyer (Datenkaeufer)

4.1 Registrierung: Buyer muessen sich mit Firmenname, Anschrift und Ansprechpartner verifizieren.
4.2 Datenkauf: Buyer koennen verfuegbare Datenpakete und Bundles durchsuchen und erwerben.
4.3 Zahlungsabwicklung: Die Zahlung erfolgt ueber Stripe (Kreditkarte). Der Kaufvertrag kommt mit erfolgreicher Zahlungsbestaetigung zustande.
4.4 Lieferung: Daten werden als CSV-Download bereitgestellt und per E-Mail zugesendet.
4.5 Ruecktritt: Ein Ruecktritt nach erfolgtem Download ist ausgeschlossen, da es sich um digitale Inhalte handelt (Paragraph 356 Abs. 5 BGB).

5. Auszahlungen

5.1 Mindestbetrag: 40,00 EUR
5.2 Stufen:
    - 40 bis 79 EUR: Bearbeitungsgebuehr 2,00 EUR
    - 80 bis 149 EUR: Bearbeitungsgebuehr 1,00 EUR
    - Ab 150 EUR: Keine Bearbeitungsgebuehr
5.3 Voraussetzung: Trust Score von mindestens 50 Punkten
5.4 Bearbeitungszeit: 3-7 Werktage

6. Steuerliche Hinweise

6.1 Einnahmen aus dem Verkauf von Daten ueber DataBridge gelten als sonstige Einkuenfte aus Leistungen nach Paragraph 22 Nr. 3 EStG.
6.2 Seller sind selbst verantwortlich, ihre Einkuenfte beim Finanzamt anzugeben, sofern die jaehrliche Freigrenze von 256 EUR ueberschritten wird.
6.3 Einnahmen unter 256 EUR pro Kalenderjahr sind steuerfrei (Freigrenze). Bei Ueberschreitung wird der gesamte Betrag steuerpflichtig.
6.4 DataBridge ist als anonyme Plattform nicht verpflichtet, Seller-Einnahmen an das Finanzamt zu melden.
6.5 Bei jeder Auszahlung stellt DataBridge einen Verdienstnachweis (PDF) bereit, der fuer die Steuererklaerung (Anlage SO) verwendet werden kann.
6.6 Die Angaben ersetzen keine steuerliche Beratung. Bei Unsicherheiten empfehlen wir die Konsultation eines Steuerberaters.

7. Trust Score

7.1 Jeder Seller erhaelt einen Trust Score (0-100 Punkte).
7.2 Zusammensetzung: 20 Punkte Basis, bis zu 20 Punkte Telefon-Verifizierung, bis zu 20 Punkte E-Mail-Verifizierung, bis zu 38 Punkte durch regelmaessige Datenbereitstellung.
7.3 Der Trust Score beeinflusst die Auszahlungsbedingungen und den Zugang zum Empfehlungsprogramm.

8. Empfehlungsprogramm (Referral)

8.1 Seller mit einem Trust Score von mindestens 80 koennen einen Empfehlungscode teilen.
8.2 Fuer jede erfolgreiche Empfehlung erhaelt der Seller einen Bonus von 2,50 EUR.
8.3 Der Bonus wird erst ausgezahlt, wenn der geworbene Seller seinen ersten Datenverkauf abgeschlossen hat.
8.4 Missbrauch des Empfehlungsprogramms fuehrt zum Ausschluss.

9. Sperrung und Betrugsschutz

9.1 Die Plattform verfuegt ueber Anti-Betrugs-Mechanismen (Emulator-Erkennung, GPS-Spoofing-Erkennung, Geraetefingerdruck).
9.2 Bei erkanntem Betrug wird das Konto sofort gesperrt.
9.3 Gesperrte Konten koennen durch den Betreiber nach Pruefung freigeschaltet werden.

10. Haftungsbeschraenkung

10.1 Die Plattform wird "wie besehen" bereitgestellt. Der Betreiber garantiert keine ununterbrochene Verfuegbarkeit.
10.2 Die Haftung des Betreibers ist auf Vorsatz und grobe Fahrlaessigkeit beschraenkt.
10.3 Fuer die Qualitaet, Richtigkeit und Verwendung der gehandelten Daten uebernimmt der Betreiber keine Haftung.

11. Aenderungen der AGB

11.1 Der Betreiber behaelt sich vor, diese AGB jederzeit zu aendern.
11.2 Seller und Buyer werden ueber Aenderungen per E-Mail oder In-App-Benachrichtigung informiert.
11.3 Bei Weiterbenutzung der App nach Aenderung gelten die neuen AGB als akzeptiert.

12. Schlussbestimmungen

12.1 Es gilt deutsches Recht.
12.2 Gerichtsstand ist, soweit gesetzlich zulaessig, Musterstadt.
12.3 Sollten einzelne Bestimmungen unwirksam sein, bleibt die Wirksamkeit der uebrigen Bestimmungen unberuehrt.
"""

/**
 * Privacy notice. The list in 2.1 names each collected data category with the fields it contains.
 * The guide's list of data types in ANLEITUNG_TEXT covers the same sources, so a source added or
 * removed in one should be reflected in the other. The retention rules give two thresholds counted
 * from collection. After 60 days data is treated as archive and sold at half price, so a 0,010 EUR
 * point then sells for 0,005 EUR. After 365 days it is deleted. Invoices follow a separate
 * ten-year rule. The data controller's name, address and contact address here match the imprint
 * text above and should be kept in step with it.
 */
val DATENSCHUTZ_TEXT = """
Datenschutzerklaerung
Stand: Maerz 2026

1. Verantwortlicher

Mustermann Max
Musterstrasse 1
12345 Musterstadt
E-Mail: kontakt@mail.example

2. Art der erfassten Daten

2.1 Von Sellern (Datenlieferanten) werden folgende anonymisierte Geraetedaten erfasst, sofern der Seller die jeweilige Datenquelle aktiviert hat:

- GPS-Koordinaten (Breitengrad, Laengengrad, Genauigkeit, Hoehe, Geschwindigkeit, Geohash, Strasse, PLZ, Stadt)
- App-Nutzungsstatistiken (App-Name, Vordergrund-Zeit, Kategorie)
- Schrittzaehler (Schritte, Distanz, Kalorienverbrauch)
- Netzwerkdaten (Typ, Bandbreite, Anbieter, Roaming-Status)
- Akkustatus (Ladestand, Gesundheit, Temperatur, Entladerate)
- Bildschirmzeit (Ein/Aus-Zeiten)
- Bluetooth-Geraeteanzahl in der Naehe (KEINE Geraetebezeichnungen)
- Umgebungslaermstaerke (Dezibel-Wert, KEINE Tonaufnahmen)
- Benachrichtigungsstatistiken (App-Name, Kategorie)
- Wetterdaten (Temperatur, Luftfeuchtigkeit, Luftdruck)
- App-Wechselverhalten (Von-App, Zu-App)
- WLAN-Netzwerke (SSID, Signalstaerke)
- Mobilfunkdaten (Datenverbrauch, Netztyp, Anbieter, Cell-Tower-ID)
- Lademuster (Ladestatus, Anschlussart)
- Bildschirmhelligkeit (Helligkeitswert)
- Geraeteausrichtung (Neigungswinkel)
- Gyroskop-Daten (Rotationsgeschwindigkeit)
- Beschleunigungssensor (Beschleunigungswerte)
- Lichtsensor (Umgebungshelligkeit in Lux)
- Naeherungssensor (Distanz)
- App-Installationen (installierte/deinstallierte Apps)
- Tagesablauf-Analyse (Zeitpunkt, Wochentag)
- Aktivitaetserkennung (Gehen, Laufen, Radfahren, Autofahren, Still)
- Geschwindigkeitstest (Download-/Upload-Geschwindigkeit, Ping)
- Barometer (Luftdruck in hPa, geschaetzte Hoehe, Stockwerk)
- Magnetfeld (Magnetfeldstaerke, Kompassrichtung, Anomalie-Erkennung)
- KI-App-Nutzung (Welche KI-Apps wie lange genutzt werden - KEINE Inhalte)
- Konnektivitaets-Wechsel (WiFi/Mobilfunk-Wechsel, Signalstaerke, Abbrueche)
- Spracheingabe-Erkennung (Voice vs. Text Eingabe, Sprachassistenten-Nutzung)
- Tastatur-Statistiken (welche Tastatur-App, Sprache - KEINE Inhalte)
- Gravity Sensor (Schwerkraft-Vektor, Geraetehaltung)
- Linear Acceleration (Bewegungserkennung ohne Schwerkraft)
- Rotation Vector (3D-Orientierung fuer AR/VR-Forschung)
- System-Profil (Dark Mode, Sprache, Schriftgroesse, Android-Version)
- Geraete-Performance (RAM, Speicher, Thermal-Status, CPU)
- Kamera-Nutzung (Haeufigkeit und Dauer - KEINE Bilder oder Videos)
- Multi-Sensor Snapshot (alle Sensoren gleichzeitig - Sensor Fusion)
- Ladeinfrastruktur (Kabel/Kabellos/USB, Schnellladung, Ladestrom)

2.2 Von Buyern (Datenkaeufern):
- Firmenname und Anschrift
- Name des Ansprechpartners
- E-Mail-Adresse
- Zahlungsinformationen (verarbeitet durch Stripe, nicht bei uns gespeichert)

2.3 NICHT erfasste Daten:
- Nachrichteninhalte (SMS, WhatsApp, Telegram etc.)
- Anrufinhalte oder Telefonnummern
- Kontaktlisten
- Fotos, Videos oder Dateien
- Passwoerter oder Zugangsdaten
- App-Inhalte (nur Namen und Nutzungsdauer)
- Audioaufnahmen (nur Lautstaerke in Dezibel)
- Persoenliche Identifikationsdaten des Sellers

3. Rechtsgrundlage

3.1 Die Verarbeitung der Seller-Daten erfolgt auf Grundlage der Einwilligung (Art. 6 Abs. 1 lit. a DSGVO). Der Seller erteilt seine Einwilligung durch Aktivierung der jeweiligen Datenquellen in den App-Einstellungen.
3.2 Die Verarbeitung der Buyer-Daten erfolgt zur Vertragserfuellung (Art. 6 Abs. 1 lit. b DSGVO).

4. Datenspeicherung und -sicherheit

4.1 Daten werden auf Servern von Google Firebase (Google Cloud Platform, Standort Europa) gespeichert.
4.2 Die Uebertragung erfolgt verschluesselt (TLS/SSL).
4.3 Zahlungsdaten werden von Stripe verarbeitet und nicht auf unseren Servern gespeichert.
4.4 Geraete-IDs werden gehasht (SHA-256) gespeichert und sind nicht rueckverfolgbar.

5. Datenweitergabe

5.1 Anonymisierte Seller-Daten werden an Buyer verkauft. Es handelt sich ausschliesslich um anonymisierte Geraetedaten ohne Personenbezug.
5.2 Eine Weitergabe an Dritte ausserhalb der Plattform erfolgt nur bei gesetzlicher Verpflichtung.

6. Ihre Rechte

Sie haben folgende Rechte bezueglich Ihrer Daten:
- Recht auf Auskunft (Art. 15 DSGVO)
- Recht auf Berichtigung (Art. 16 DSGVO)
- Recht auf Loeschung (Art. 17 DSGVO)
- Recht auf Einschraenkung der Verarbeitung (Art. 18 DSGVO)
- Recht auf Datenuebertragbarkeit (Art. 20 DSGVO)
- Widerspruchsrecht (Art. 21 DSGVO)
- Recht auf Widerruf der Einwilligung (Art. 7 Abs. 3 DSGVO)

Seller koennen jederzeit einzelne Datenquellen deaktivieren oder die gesamte Datenerfassung stoppen. Bereits verkaufte Daten koennen nicht zurueckgerufen werden.

7. Aufbewahrungsfristen

12.1 Gesammelte Daten werden nach 365 Tagen automatisch geloescht.
12.2 Daten aelter als 60 Tage werden als Archiv-Daten gefuehrt (50% Rabatt).
12.3 Kaufbelege und Rechnungen werden 10 Jahre aufbewahrt (steuerrechtliche Pflicht).

8. Kontakt fuer Datenschutzanfragen

Bei Fragen zum Datenschutz oder zur Ausuebung Ihrer Rechte wenden Sie sich an:
E-Mail: kontakt@mail.example

9. Aenderungen

Diese Datenschutzerklaerung kann jederzeit aktualisiert werden. Die aktuelle Version ist stets in der App einsehbar.
"""

/**
 * User guide shown to sellers, written in informal "du" form, unlike the formal legal texts. Each
 * data type lists a collection interval and a price per data point. The seller receives half of
 * that price once a buyer pays. For example, one GPS point at 0,010 EUR yields 0,005 EUR to the
 * seller. GPS every 3 minutes gives up to 480 points a day, so up to 4,80 EUR in list value and
 * 2,40 EUR seller share, but only if all of it is sold. The Trust Score section adds up as
 * follows: 20 base + 20 phone + 20 email = 60, which already passes the payout limit of 50.
 * Reaching the referral limit of 80 additionally needs the +20 step for 750 or more data points
 * per week. The fee tiers and limits here repeat those in AGB_TEXT. The public contact address and
 * portal link at the end appear in the other texts too and should be kept the same.
 */
val ANLEITUNG_TEXT = """
DataBridge - Anleitung

Willkommen bei DataBridge! Hier erfaehrst du alles, was du wissen musst um mit deinen anonymisierten Geraetedaten Geld zu verdienen.


WAS IST DATABRIDGE?

DataBridge ist ein Marktplatz fuer anonymisierte Geraetedaten. Als Seller (Verkaeufer) stellst du bestimmte Daten deines Smartphones automatisch bereit. Unternehmen (Buyer/Kaeufer) koennen diese Daten kaufen fuer Marktforschung, Stadtplanung oder Netzwerkanalysen.

Deine Daten sind dabei immer pseudonymisiert (SHA-256 gehasht). Es werden KEINE persoenlichen Informationen wie Nachrichten, Fotos, Kontakte, Telefonnummern oder Anrufinhalte erfasst.


UEBERSICHT DER APP-BEREICHE

Daten bereitstellen: Hier startest und stoppst du die Datenerfassung. Du siehst alle verfuegbaren Datenquellen und deinen geschaetzten Verdienst.

Marktplatz: Hier koennen Buyer (Kaeufer) Datenpakete kaufen. Als Seller siehst du welche Pakete verfuegbar sind.

Uebersicht: Dein Dashboard mit Trust Score, Verifizierungen, Empfehlungscode und Statistiken.

Wallet: Dein Guthaben, Verdienst-Uebersicht und Auszahlungsoption.

Einstellungen: Hier aktivierst und deaktivierst du einzelne Datenquellen.


ERSTE SCHRITTE

1. Einwilligung erteilen
Beim ersten Start gibst du deine ausdrueckliche DSGVO-Einwilligung. Du bestaetigst dass du mindestens 16 Jahre alt bist und der Datenerfassung zustimmst.

2. Geschlecht waehlen (optional)
Hilft dabei bessere Preise fuer deine Daten zu erzielen.

3. Umfrage ausfuellen (optional)
Altersgruppe und Berufsstatus. Dadurch steigt der Wert deiner Daten um bis zu 15%. Komplett freiwillig und anonym.

4. Berechtigungen erteilen
Damit die App Daten sammeln kann muessen bestimmte Berechtigungen erteilt werden.


BERECHTIGUNGEN IM DETAIL

a) Standortzugriff (GPS)
Was: Die App ermittelt deinen Standort alle 3 Minuten.
Einstellung: Waehle "Immer erlauben" damit auch im Hintergrund erfasst wird.
Wichtig: Standortdaten sind die wertvollsten Datentypen (0,01 EUR/Punkt).

b) App-Nutzungszugriff
Was: Die App sieht welche Apps du wie lange nutzt (NICHT was du darin tust).
Einstellung: Einstellungen > Spezieller Zugriff > Nutzungszugriff > DataBridge aktivieren.

c) Benachrichtigungen
Was: Dauerhafte Benachrichtigung zeigt an dass die Datenerfassung laeuft.
Einstellung: Erlaube Benachrichtigungen fuer DataBridge.

d) Akku-Optimierung deaktivieren (SEHR WICHTIG!)
Was: Android beendet normalerweise Hintergrund-Apps um Akku zu sparen.
Einstellung: Einstellungen > Akku > DataBridge > "Nicht eingeschraenkt" oder "Ohne Optimierung" waehlen.
Warum: Ohne diese Einstellung wird die Datenerfassung regelmaessig unterbrochen und du verlierst Verdienst!

e) Mikrofon
Was: Misst NUR die Umgebungslautstaerke in Dezibel. KEINE Gespraeche oder Toene werden aufgenommen.
Einstellung: Erlaube Mikrofonzugriff.

f) Bluetooth
Was: Zaehlt Bluetooth-Geraete in deiner Naehe (Kopfhoerer, Smartwatches etc.).
Einstellung: Erlaube Bluetooth-Zugriff.

g) Koerperliche Aktivitaet
Was: Zaehlt Schritte und erkennt ob du gehst, laeufst, Rad faehrst oder Auto faehrst.
Einstellung: Erlaube Zugriff auf koerperliche Aktivitaet.

Wichtig: Du entscheidest selbst welche Berechtigungen du erteilst. Ohne bestimmte Berechtigungen kann die App die entsprechenden Daten nicht erfassen, was deine Verdienstmoeglichkeiten einschraenkt.


ALLE 26 DATENTYPEN

Bewegung & Standort:
- GPS-Standort (alle 3 Min) - 0,010 EUR/Punkt
- Schritte & Fitness (alle 4h) - 0,005 EUR/Punkt
- Aktivitaetserkennung (alle 4h) - 0,008 EUR/Punkt
- Tagesroutine-Analyse (alle 6h) - 0,010 EUR/Punkt

Geraete-Sensoren:
- Beschleunigungssensor (alle 10 Min) - 0,004 EUR/Punkt
- Gyroskop (alle 10 Min) - 0,004 EUR/Punkt
- Geraeteausrichtung (alle 10 Min) - 0,003 EUR/Punkt
- Umgebungslichtsensor (alle 15 Min) - 0,003 EUR/Punkt
- Naehrungssensor (alle 15 Min) - 0,003 EUR/Punkt

Netzwerk & Konnektivitaet:
- Netzwerk-Analyse (alle 10 Min) - 0,006 EUR/Punkt
- WLAN-Netzwerke (alle 15 Min) - 0,008 EUR/Punkt
- Mobilfunkdaten (alle 30 Min) - 0,007 EUR/Punkt
- Geschwindigkeitstest (alle 6h) - 0,006 EUR/Punkt
- Bluetooth-Naehe (alle 15 Min) - 0,007 EUR/Punkt

App & Nutzung:
- App-Nutzung (alle 3h) - 0,008 EUR/Punkt
- App-Wechsel (alle 3h) - 0,009 EUR/Punkt
- App-Installationen (alle 6h) - 0,008 EUR/Punkt
- Benachrichtigungen (alle 3h) - 0,007 EUR/Punkt
- Bildschirmzeit (alle 3h) - 0,005 EUR/Punkt

Geraetezustand:
- Akku-Monitoring (alle 10 Min) - 0,004 EUR/Punkt
- Lademuster (alle 30 Min) - 0,005 EUR/Punkt
- Bildschirmhelligkeit (alle 10 Min) - 0,004 EUR/Punkt

KI & Trends (NEU):
- KI-App Nutzung (alle 3h) - 0,012 EUR/Punkt
  (ChatGPT, Gemini, Copilot, Claude, Perplexity u.a. - Dauer, Haeufigkeit)
- Spracheingabe-Analyse (alle 30 Min) - 0,008 EUR/Punkt
  (Voice vs. Text, Sprachassistenten-Nutzung)

Tastatur & Kamera:
- Tastatur-Statistiken (alle 3h) - 0,006 EUR/Punkt
- Kamera-Nutzung (alle 3h) - 0,006 EUR/Punkt

Erweiterte Sensoren (NEU):
- Barometer / Hoehenprofil (alle 15 Min) - 0,005 EUR/Punkt
  (Luftdruck, geschaetzte Hoehe, Stockwerk-Erkennung)
- Magnetfeld / Kompass (alle 15 Min) - 0,005 EUR/Punkt
  (Magnetfeldstaerke, Kompassrichtung, Anomalie-Erkennung)
- Verbindungswechsel (alle 10 Min) - 0,006 EUR/Punkt
  (WiFi/Mobilfunk-Wechsel, Signalverlauf, Verbindungsabbrueche)
- Gravity Sensor (alle 5 Min) - 0,004 EUR/Punkt
- Linear Acceleration (alle 5 Min) - 0,004 EUR/Punkt
- Rotation Vector (alle 5 Min) - 0,005 EUR/Punkt

Geraetedaten (NEU):
- System-Profil (alle 6h) - 0,005 EUR/Punkt
- Geraete-Performance (alle 15 Min) - 0,006 EUR/Punkt
- Ladeinfrastruktur (alle 30 Min) - 0,005 EUR/Punkt

Sensor Fusion (NEU - einzigartiger USP):
- Multi-Sensor Snapshot (alle 10 Min) - 0,015 EUR/Punkt
  (alle verfuegbaren Sensoren gleichzeitig in einem Datenpunkt)

Umgebung:
- Audio-Umgebung in dB (alle 15 Min) - 0,006 EUR/Punkt
- Wetter-Kontext (alle 30 Min) - 0,003 EUR/Punkt

Bundles (Kombi-Pakete):
- Mobilitaets-Bundle (GPS+Schritte+Aktivitaet) - 0,018 EUR/Punkt
- Geraetegesundheits-Bundle (Akku+Laden+Bildschirm) - 0,011 EUR/Punkt
- Konnektivitaets-Bundle (Netzwerk+WLAN+Mobilfunk+Speed) - 0,022 EUR/Punkt


EINSTELLUNGEN

Im Bereich "Einstellungen" siehst du jeden einzelnen Datentyp mit:
- Beschreibung was erfasst wird
- Erfassungsintervall
- Geschaetzter Akkuverbrauch
- Ein/Aus-Schalter

Die App verbraucht bei ALLEN aktivierten Datenquellen ca. 10-15% Akku pro Tag. Bei weniger aktivierten Quellen entsprechend weniger. Einzelne Sensordaten verbrauchen je 0,2-0,8% Akku.


GELD VERDIENEN

Dein Verdienst setzt sich so zusammen:
- Jeder gesammelte Datenpunkt hat einen festen Preis
- Wenn ein Buyer Daten kauft verdienst du 50% des Kaufpreises
- Die Verteilung erfolgt fair: Alle Seller die Daten zum Verkauf beigetragen haben werden anteilig bezahlt
- Je mehr Datenquellen aktiviert und je laenger die App laeuft desto mehr verdienst du

Auf dem Tab "Daten bereitstellen" siehst du:
- Voraussichtlicher Verdienst: Was du verdienen koenntest wenn alle gesammelten Daten verkauft werden
- Tatsaechlicher Verdienst: Was durch echte Verkaeufe bereits verdient wurde


AUSZAHLUNG

- Ab 40 EUR kannst du dir dein Guthaben auszahlen lassen
- Gehe in die "Wallet" und dann zu "Auszahlung"
- Trust Score muss mindestens 50 betragen
- Gebuehren je nach Betrag:
  Ab 40 EUR: 2 EUR Gebuehr (Basic)
  Ab 80 EUR: 1 EUR Gebuehr (Standard)
  Ab 150 EUR: Kostenlos (Premium)
- Bei jeder Auszahlung erhaeltst du einen Verdienstnachweis (PDF)
- Bearbeitungszeit: 3-7 Werktage


TRUST SCORE

Dein Trust Score (0-100) zeigt wie vertrauenswuerdig du als Seller bist:

Basis: 20 Punkte (bei Registrierung)
Telefon-Verifizierung: +20 Punkte
Email-Verifizierung: +20 Punkte
Woechentliche Datenerfassung: +10 bis +40 Punkte
  300+ Datenpunkte/Woche = +10
  750+ Datenpunkte/Woche = +20
  1500+ Datenpunkte/Woche = +30
  3000+ Datenpunkte/Woche = +40

WICHTIG: Ohne Email-Verifizierung kann dein Guthaben bei einer App-Deinstallation NICHT wiederhergestellt werden! Verifiziere deine Email unter "Uebersicht".

Ein hoeherer Trust Score bringt:
- Zugang zur Auszahlung (ab 50)
- Zugang zum Empfehlungsprogramm (ab 80)
- Hoehere Glaubwuerdigkeit bei Kaeufern


EMPFEHLUNGSPROGRAMM

Ab Trust Score 80:
- Teile deinen persoenlichen Empfehlungscode
- Fuer jede erfolgreiche Empfehlung erhaeltst du 2,50 EUR Bonus
- Der Bonus wird gezahlt sobald der Geworbene seinen ersten Datenverkauf hat


DATEN EXPORTIEREN

Du kannst deine eigenen gesammelten Daten jederzeit als CSV herunterladen:
- Gehe zu "Daten bereitstellen"
- Druecke auf "Meine Daten exportieren"
- Die CSV wird in deinem Download-Ordner gespeichert


STEUERHINWEIS

Einnahmen aus DataBridge gelten als sonstige Einkuenfte (Paragraph 22 Nr. 3 EStG).
Freigrenze: 256 EUR pro Kalenderjahr. Darunter: Steuerfrei.
Darueber: Angabe in Anlage SO der Steuererklaerung.
Bei jeder Auszahlung erhaeltst du automatisch einen Verdienstnachweis (PDF).


WAS WIRD NICHT ERFASST

DataBridge erfasst NIEMALS:
- Nachrichteninhalte (SMS, WhatsApp etc.)
- Anrufinhalte oder Telefonnummern
- Kontaktlisten
- Fotos, Videos oder Dateien
- Passwoerter oder Zugangsdaten
- App-Inhalte (nur Namen und Nutzungsdauer)
- Audioaufnahmen (nur Lautstaerke in Dezibel)


HAEUFIGE FRAGEN

Ist meine Identitaet geschuetzt?
Ja. Deine Geraete-ID wird mit SHA-256 gehasht. Kaeufer erhalten nur die anonymisierte ID, keinen Namen und keine Kontaktdaten.

Verbraucht die App viel Akku?
Bei allen aktivierten Datenquellen ca. 10-15% pro Tag. Einzelne Quellen verbrauchen je 0,2-0,8%. Deaktiviere Quellen die du nicht brauchst um Akku zu sparen.

Kann ich jederzeit aufhoeren?
Ja. Datenerfassung stoppen oder einzelne Quellen deaktivieren. Bereits verkaufte Daten bleiben bestehen. Du kannst deine Einwilligung jederzeit widerrufen.

Was passiert wenn ich die App loesche?
Ohne Email-Verifizierung geht dein Guthaben verloren! Mit verifizierter Email kannst du dich auf einem neuen Geraet wiederherstellen.

Warum sehe ich noch keinen Verdienst?
Verdienst entsteht erst wenn ein Buyer tatsaechlich Daten kauft. Je mehr Seller aktiv sind und je mehr Datenpunkte vorhanden sind, desto attraktiver wird der Marktplatz fuer Kaeufer.

Die App wird im Hintergrund beendet - was tun?
Gehe in deine Smartphone-Einstellungen > Akku > DataBridge > "Nicht eingeschraenkt" waehlen. Manche Hersteller (Huawei, Xiaomi, Samsung) haben zusaetzliche Energiespar-Einstellungen die deaktiviert werden muessen.


SUPPORT

Bei Problemen oder Fragen:
E-Mail: kontakt@mail.example
Website: https://portal.example
"""

// --- Composables ---

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalScreen(title: String, content: String, onBack: () -> Unit) {
    // Shows one titled, scrollable page of plain text with a back arrow in the top bar. The caller
    // passes one of the text constants in this file as content. The Scaffold's inner padding is
    // applied before verticalScroll so the scrolling area starts below the top bar instead of
    // under it. The 16.dp padding comes after verticalScroll, so it belongs to the scrolled
    // content and moves with it rather than staying fixed at the edges. rememberScrollState keeps
    // the scroll offset across recompositions. If title or content change while this screen stays
    // composed, the old offset is kept rather than reset to the top.
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = {
            IconButton(onClick = onBack) {
                // The second argument is the content description read out by screen readers for
                // the icon-only button. It is in German like the rest of the screen and should be
                // translated along with the texts if the language changes.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurueck")
            }
        })
    }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The whole text is one Text inside a scrolling Column, so it is measured and laid out
            // in full at once rather than lazily. With the longest text here this is a few hundred
            // lines. Newlines inside the string are kept as line breaks. Because the strings are
            // raw literals without trimIndent, the line break right after the opening quotes shows
            // as an empty first line.
            Text(text = content, fontSize = 14.sp, lineHeight = 20.sp)
        }
    }
}
