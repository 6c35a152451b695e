// Stand-in data for the backend's and the look-up services' suggestion lists: the small tables that the
// interest, skill, degree, industry, company and place searches of BackendServer filter by the query.
package standin.backend;

final class Suggestions {
    private Suggestions() {
    }

    static final String[] INTERESTS = {
            "Artificial Intelligence", "Blockchain", "Cloud Computing", "Cooking", "Cycling", "Design",
            "Entrepreneurship", "Film", "Football", "Hiking", "Investing", "Marketing", "Mobile Apps",
            "Music", "Photography", "Reading", "Running", "Startups", "Travel", "Yoga"};

    static final String[] SKILLS = {
            "Android", "Business Development", "C++", "Copywriting", "Data Analysis", "Graphic Design",
            "iOS", "Java", "JavaScript", "Leadership", "Machine Learning", "Negotiation", "Project Management",
            "Public Speaking", "Python", "Sales", "SQL", "UX Research"};

    static final String[] DEGREES = {
            "Associate Degree", "Bachelor of Arts", "Bachelor of Business Administration", "Bachelor of Engineering",
            "Bachelor of Science", "Doctor of Medicine", "Doctor of Philosophy", "Master of Arts",
            "Master of Business Administration", "Master of Engineering", "Master of Science", "Professional Diploma"};

    static final String[] INDUSTRIES = {
            "Accounting", "Advertising", "Architecture", "Automotive", "Banking", "Biotechnology",
            "Computer Software", "Consulting", "Education", "Entertainment", "Financial Services", "Health Care",
            "Hospitality", "Information Technology", "Insurance", "Legal Services", "Marketing", "Real Estate",
            "Retail", "Telecommunications"};

    /** Company name and web domain, separated by '|'. */
    static final String[] COMPANIES = {
            "Accenture|accenture.com", "Adobe|adobe.com", "Airbnb|airbnb.com", "Amazon|amazon.com",
            "Apple|apple.com", "Deloitte|deloitte.com", "Google|google.com", "IBM|ibm.com", "Intel|intel.com",
            "Microsoft|microsoft.com", "Netflix|netflix.com", "Oracle|oracle.com", "Salesforce|salesforce.com",
            "Samsung|samsung.com", "Spotify|spotify.com", "Telefonica|telefonica.com", "Uber|uber.com"};

    static final String[] PLACES = {
            "Amsterdam, Netherlands", "Barcelona, Spain", "Berlin, Germany", "Bilbao, Spain", "Boston, MA, United States",
            "Buenos Aires, Argentina", "Lisbon, Portugal", "London, United Kingdom", "Los Angeles, CA, United States",
            "Madrid, Spain", "Malaga, Spain", "Mexico City, Mexico", "Milan, Italy", "New York, NY, United States",
            "Paris, France", "San Francisco, CA, United States", "Seville, Spain", "Valencia, Spain"};
}
